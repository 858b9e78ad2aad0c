/*
 * Shows the logged-in user's preferred doctors and offers a way to add more. initData runs in
 * onCreate, again in onStart and whenever the adapter calls reflushUI. Each run fetches the
 * doctors for the user's preferred IDs on a background task, hands them to the adapter, and shows
 * or hides the add row by how many preferred doctors there are. Adding opens
 * FindTheDoctorActivity, but only for a logged-in user with bound patients.
 */
package com.selbetor.chatui.activity.doctor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.FirstDoctorAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.ws.client.doctor.DoctorList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 首选医生
 * 
 */
public class FirstDoctorActivity extends BaseActivity implements FirstDoctorAdapter.FirstDoctorListener{
	/**
	 * 首选医生列表
	 */
	private ListView listView;
	/**
	 * 添加医生布局
	 */
	private LinearLayout firstLayout;
	/**
	 * 适配器
	 */
	private FirstDoctorAdapter firstDoctorAdapter;
	
	/**
	 * Read once in onCreate; null when no user is logged in, which skips the fetch and hides the
	 * add row.
	 */
	private RegisteredUser user;
	
	private LoadingDialog loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_doctor);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("首选医生");
		user = AppPatientApplication.getInstance().getRegisteredUser();
		//实列化适配器
		firstDoctorAdapter = new FirstDoctorAdapter(FirstDoctorActivity.this, user);
		loading = new LoadingDialog(this);
		//初始化视图
		initView();
		//初始化数据
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also follows onCreate on first launch, so initData and the fetch run twice then.
		initData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		listView = (ListView)findViewById(R.id.first_doctor_lv);
		firstLayout = (LinearLayout) findViewById(R.id.first_doctor_add);
		listView.setAdapter(firstDoctorAdapter);
		firstDoctorAdapter.setFirstListener(this);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		if (user != null) {
			// Each call starts a new task with the user's set of preferred doctor IDs.
			new UpdateDefaultDoctor().execute(user.getPreferDocs());
		}
		// The add row shows with up to two preferred doctors; for example, three hides it.
		if (user == null || user.getPreferDocs().size() > 2) {
			firstLayout.setVisibility(View.GONE);
		} else {
			firstLayout.setVisibility(View.VISIBLE);
		}
	}
	public void back(View view) {
		finish();
	}
	/**
	 * 添加首选医生
	 * 
	 * @param view
	 */
	public void addFirstDoctor(View view) {
		if (user == null) {
			Toast.makeText(this, "您没有登录", Toast.LENGTH_LONG).show();
		}else {
			
			// A logged-in user with no bound patients gets a message instead of the search screen.
			if (user.getPatients().isEmpty()) {
				Toast.makeText(this, "您没有绑定病人", Toast.LENGTH_LONG).show();
			}else {
				Intent intent = new Intent(FirstDoctorActivity.this,FindTheDoctorActivity.class);
				startActivity(intent);
			}
		}
	}
	@Override
	public void reflushUI() {
		initData();
	}
	
	private class UpdateDefaultDoctor extends AsyncTask<Set<String>, Void, DoctorList>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setLoadText("正在获取首选医生");
			loading.show();
		}
		
		@Override
		protected DoctorList doInBackground(Set<String>... params) {
			// Copies the ID set into a list for the lookup call.
			List<String> doctorIds = new ArrayList<String>(params[0]);
			DoctorList doctors = UIHelper.findDocByIds(doctorIds);
			return doctors;
		}

		@Override
		protected void onPostExecute(DoctorList doctors) {
			// The dialog is dismissed before the null check, so it closes whether or not the
			// lookup returned anything.
			loading.dismiss();
			// On a null result a message is shown and the adapter keeps its previous list.
			if(doctors == null) {
				Toast.makeText(FirstDoctorActivity.this, "没有查到！", Toast.LENGTH_SHORT).show();
				return;
			}
			firstDoctorAdapter.setDoctorList(doctors);
		}
		
	}
}
