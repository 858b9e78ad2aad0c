/*
 * Shows one notification message, taken from the launching intent under the key "msg", as a detail
 * screen with title, time, person name and result text. setView chooses a layout by the message
 * subject, and each branch accepts either an English constant or a display title. Patient names
 * are looked up at once among the logged-in user's patients. Doctor names are fetched on a
 * background thread by getDoctor and posted back to the handler, so they appear after the screen
 * is first drawn.
 */
package com.selbetor.chatui.activity.mynotification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ECGDiagnosisDetailActivity extends BaseActivity{
	private RelativeLayout topLayout;
	private TextView timeTV,titleName,nickName,resultTV,tester,doctorName;
	private AppNotificationMessage appMessage;
	/**
	 * Created on the activity's thread, so handleMessage may touch the views. Each code pairs with
	 * one getDoctor type (1→10, 2→11, 3→12, 4→13), and msg.obj is the fetched Doctor, which may be
	 * null.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Used by the rejected-consultation branch, where the name row is labelled for the
			// doctor, so the doctor's name replaces the tester name.
			case 10:
				Doctor d = (Doctor) msg.obj;
				if(d !=null && d.getName() !=null){
					nickName.setText(d.getName());
				}
				break;
			case 11:
				Doctor doc = (Doctor) msg.obj;
				if(doc !=null && doc.getName() !=null){
					doctorName.setVisibility(View.VISIBLE);
					doctorName.setText(doc.getName());
				}
				break;
			// Codes 12 and 13 build the whole result text from the doctor's name plus a fixed
			// reply, and only the reply differs between them.
			case 12:
				Doctor doctor = (Doctor) msg.obj;
				if(doctor !=null && doctor.getName() !=null){
					doctorName.setVisibility(View.VISIBLE);
					resultTV.setText("详情：\n\n"+ doctor.getName() +"  "+"同意作为您的首选医生");
				}else{
					resultTV.setText("详情：\n\n"+"  "+"同意作为您的首选医生");
				}
				break;
			case 13:
				Doctor doct = (Doctor) msg.obj;
				if(doct !=null && doct.getName() !=null){
					doctorName.setVisibility(View.VISIBLE);
					resultTV.setText("详情：\n\n"+ doct.getName() +"  "+"拒绝作为您的首选医生");
				}else{
					resultTV.setText("详情：\n\n"+"  "+"拒绝作为您的首选医生");
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_diagnosis_detail);
		
		topLayout = (RelativeLayout) findViewById(R.id.notice_name);
			
		titleName = (TextView) findViewById(R.id.title_name);
		nickName = (TextView) findViewById(R.id.textview_tester_name);
		timeTV = (TextView) findViewById(R.id.textview_time);
		resultTV = (TextView) findViewById(R.id.diagnosis_result);
		tester = (TextView) findViewById(R.id.label_tester);
		doctorName = (TextView) findViewById(R.id.diagnosis_doctor_name);
		
		// Without this extra, setView is skipped and every view keeps its layout text.
		appMessage = (AppNotificationMessage) getIntent().getSerializableExtra("msg");
		if(appMessage !=null){
			setView(appMessage);
		}
	}
	private void setView(AppNotificationMessage appMsg){
		// Pairing the constant with the title lets a message reach this branch whether its subject
		// holds the raw constant or a translated title.
		if("Ecg__Regular_Check_Request".equals(appMsg.getSubject()) || "首选医生复核结果".equals(appMsg.getSubject())){
			String subject = "首选医生复核结果";
			
			// Review-result branches show the ECG test time with a prefix, while the other
			// branches show the notification's own time.
			long tesTime = appMsg.getTestTime();
			timeTV.setText("心电测量时间："+new Date(tesTime).toLocaleString());
			titleName.setText(subject);
			
			String id = appMsg.getMsgPatientIdCardNo();
			// A null result means no patient matched the id, and then the name field keeps its
			// layout text.
			if(getPatient(id) !=null){
				nickName.setText(getPatient(id).getName());
			}
			tester.setText("测试人：");
			
			String result = appMsg.getMessage();
			resultTV.setText(result);
		}else if("Ecg__Free_Check_Request".equals(appMsg.getSubject()) || "专职医生复核结果".equals(appMsg.getSubject())){
			String subject = "专家读图结果";
			
			long tesTime = appMsg.getTestTime();
			timeTV.setText("心电测量时间："+new Date(tesTime).toLocaleString());
			titleName.setText(subject);
			
			String id = appMsg.getMsgPatientIdCardNo();
			if(getPatient(id) !=null){
				nickName.setText(getPatient(id).getName());
			}
			tester.setText("测试人：");
			
			String result = appMsg.getMessage();		
			resultTV.setText(result);
		}else if("NEW_TESTED_DATA".equals(appMsg.getSubject()) || "自动诊断报告".equals(appMsg.getSubject())){
			String subject;
			subject =  "自动分析结果";
			long time = appMsg.getTime();
			timeTV.setText(new Date(time).toLocaleString());
			titleName.setText(subject);
			
			String id = appMsg.getMsgPatientIdCardNo();
			if(getPatient(id) !=null){
				nickName.setText(getPatient(id).getName());
			}
			tester.setText("测试人：");
			
			String result = appMsg.getMessage();
			
			// Here the message body is JSON, and ECGDataUtil pulls out a class string and a result
			// string, which are shown on two lines.
			String classStr = ECGDataUtil.getClassByJson(result);
			String resutStr = ECGDataUtil.getResuByJson(result);
						
			resultTV.setText(classStr+"\n"+resutStr);
			doctorName.setVisibility(View.GONE);
		}else if("ORDER_REJECTED".equals(appMsg.getSubject()) || "医生拒绝问诊".equals(appMsg.getSubject())){
			String subject = "医生拒绝了咨询";
			
			long time = appMsg.getTime();
			timeTV.setText(new Date(time).toLocaleString());
			titleName.setText(subject);
			
			// A null doctor id skips the lookup, so the name field is left unset. Otherwise the
			// name arrives later through code 10.
			String id = appMsg.getMsgDoctorIdCardNo();
			if(id !=null){
				getDoctor(1,id);
			}
			tester.setText("医生：");
			
			String result = appMsg.getMessage();
			resultTV.setText("拒绝原因：" +"\n\n"+result);	
			doctorName.setVisibility(View.GONE);
		}else if("Prefer_Doctor_Request".equals(appMsg.getSubject()) || "首选医生请求".equals(appMsg.getSubject())){
			String subject = "首选医生请求";
			
			long time = appMsg.getTime();
			timeTV.setText(new Date(time).toLocaleString());
			titleName.setText(subject);
			
			// the message body carries the doctor's id card number
			String result = appMsg.getMessage();
			// Ordinals are compared, so an ASK status leads to code 12 and any other status to
			// code 13. A null body posts nothing and the result text stays unset.
			int ord = appMsg.getAskStatus().ordinal();
			if(ord == AppNotificationMessage.NotifyDoctorAskStatus.ASK.ordinal()){
				if(result != null){
					getDoctor(3,result);
				}
			}else{
				if(result != null){
					getDoctor(4,result);
				}
			}
			// Hides the whole name row, because the doctor's name is written into the result text
			// instead.
			topLayout.setVisibility(View.GONE);
			doctorName.setVisibility(View.GONE);
		}else if("Ecg__Manual_Diagnosis_Result".equals(appMsg.getSubject()) || "紧急复核结果".equals(appMsg.getSubject())){
			String subject = "紧急复核结果";
			titleName.setText(subject);
			
			long tesTime = appMsg.getTestTime();
			timeTV.setText("心电测量时间："+new Date(tesTime).toLocaleString());
			
			String id = appMsg.getMsgPatientIdCardNo();
			if(getPatient(id) !=null){
				nickName.setText(getPatient(id).getName());
			}
			tester.setText("测试人：");
			
			String result = appMsg.getMessage();
			resultTV.setText(result);
		}else if("Manual_Diagnosis".equals(appMsg.getSubject()) || "复核扣费".equals(appMsg.getSubject())){
			String subject="复核扣费";		
			long time = appMsg.getTime();
			timeTV.setText(new Date(time).toLocaleString());
			titleName.setText(subject);
			
			topLayout.setVisibility(View.GONE);
			String result = appMsg.getMessage();
			resultTV.setText("详情：\n\n"+result);
			doctorName.setVisibility(View.GONE);
		}else if("Order_Diagnosis".equals(appMsg.getSubject()) || "咨询扣费".equals(appMsg.getSubject())){
			String subject="咨询扣费";		
			long time = appMsg.getTime();
			timeTV.setText(new Date(time).toLocaleString());
			titleName.setText(subject);
			
			topLayout.setVisibility(View.GONE);
			String result = appMsg.getMessage();
			resultTV.setText("详情：\n\n"+result);
			doctorName.setVisibility(View.GONE);
		}else{
			titleName.setText(appMsg.getSubject());
			topLayout.setVisibility(View.GONE);
			String result = appMsg.getMessage();
			resultTV.setText("详情：\n\n"+result);
			doctorName.setVisibility(View.GONE);
		}
	}
	/**
	 * Does the doctor lookup on a new thread so it does not block the activity's thread. A type
	 * outside 1 to 4 fetches the doctor but posts no message.
	 */
	private void getDoctor(final int type,final String id) {
		new Thread(new Runnable() {	
			@Override
			public void run() {				
				Doctor d = UIHelper.getDoctor(id);
				
				if(type == 1){
					Message msg = handler.obtainMessage(10, d);
					msg.sendToTarget();
				}else if(type == 2){
					Message msg = handler.obtainMessage(11, d);
					msg.sendToTarget();				
				}else if(type == 3){
					Message msg = handler.obtainMessage(12, d);
					msg.sendToTarget();
				}else if(type == 4){
					Message msg = handler.obtainMessage(13, d);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * Scans the user's patients for a matching id card number and returns the first match in the
	 * set's iteration order. Any exception, for example a patient with a null id card number, is
	 * caught and turns into null.
	 */
	private Patient getPatient(String id) {
		Patient patient = null;
		RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
		try {
			Set<Patient> familyMemeber = user.getPatients();
			// The set is copied into a list before the loop, and the loop reads only the copy.
			List<Patient> patients = new ArrayList<Patient>(familyMemeber);
			for (Patient p : patients) {
				if (p.getIdCardNo().equals(id)) {
					patient = p;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return patient;
	}
	/**
	 * Public with a single View parameter, the form Android uses for click callbacks; it just
	 * closes this screen.
	 */
	public void back(View view) {
		finish();
	}

}
