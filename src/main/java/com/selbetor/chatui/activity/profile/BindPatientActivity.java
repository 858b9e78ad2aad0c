/*
 * Shows and edits the health record of one patient linked to the signed-in account, and links a
 * new patient by ID-card number and device serial number. onCreate loads the patient named by the
 * "patient_idcard" extra on a worker thread. Binding and saving also run on background threads,
 * and each thread posts a result code and object to the shared handler, which updates the views on
 * the main thread. Every successful result replaces the patient field and refills the form through
 * initData, and updatePatient reads the form back into that same object before sending it. The
 * image buttons pass the current patient on to other screens.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.BloodType;
import com.selbetor.shared.datamodel.ContactPerson;
import com.selbetor.shared.datamodel.Gender;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ui.common.util.RegexUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * 填写个人信息
 * 
 */
public class BindPatientActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes that the worker threads put in Message.what and the handler switches on. Each
	 * success carries the returned Patient in msg.obj; each failure carries nothing.
	 */
	private final int UPDATA_FAILED = 90;
	private final int UPDATA_SUCCESS = 91;
	private final int BIND_SUCCESS = 92;
	private final int BIND_FAILED = 93;
	private final int OBTAIN_PATIENT_INFO_SUCCESS = 110;
	private final int OBTAIN_PATIENT_INFO_FAILED = 109;

	/**
	 * Shown only while the patient is being fetched; the handler dismisses it on either fetch
	 * result.
	 */
	private LoadingDialog loaDialog;

	private TextView title;
	private TextView sava;
	private LinearLayout bind_layout;
	private ScrollView bindInfo;
	private TextView name;
	private TextView year;
	private TextView idcard;
	private EditText phone;
	private EditText weight;
	private EditText height;
	private EditText address;
	// 血型显示
	private TextView blood;
	// 血型选择
	private Spinner bloodType;
	/**
	 * Six medical-history boxes that initData and updatePatient each map, one to one, to the same
	 * six condition words.
	 */
	private CheckBox mh_1;
	private CheckBox mh_2;
	private CheckBox mh_3;
	private CheckBox mh_4;
	private CheckBox mh_5;
	private CheckBox mh_6;
	// patient id card edit
	private EditText patientid;
	// device serial number edit
	private EditText serialNo;
	// button bind patient
	private Button bindBtn;
	private TextView gender;
	private EditText em_name;
	private EditText em2_name;
	private EditText em_rela;
	private EditText em2_rela;
	private EditText em_phone;
	private EditText em2_phone;
	private Button addSechosBtn;
	private Button delSecHosBtn;
	private TextView my_hospital;
	private Button nomalImgBtn;
	private Button ecgImgBtn;
	/**
	 * The signed-in account, taken once in onCreate; its ID-card number is sent as the owner when
	 * a patient is bound.
	 */
	private RegisteredUser user;
	/**
	 * Text form of the medical history. initData stores the server value here, and updatePatient
	 * rebuilds it from the six checkboxes before saving.
	 */
	private String medicalHostory = null;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The record being edited, set by every success message and changed in place by updatePatient;
	 * null until the first fetch or bind succeeds.
	 */
	private Patient patient;
	/**
	 * Last spinner position. 0 means no choice was made and leaves the stored blood type as it is;
	 * updatePatient maps 1 to 4 to A, B, AB and O.
	 */
	private int BLOOD_TYPE = 0;
	private RegexUtil regexUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_patient);
		// Keeps the soft keyboard closed when the screen opens, even if an edit field takes focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		title = (TextView) findViewById(R.id.title_name);
		sava = (TextView) findViewById(R.id.title_save);
		title.setText("使用者信息");
		sava.setText("保存");
		user = AppPatientApplication.getInstance().getRegisteredUser();
		loaDialog = new LoadingDialog(this);
		loaDialog.setCanceledOnTouchOutside(false);
		// Must run before the fetch below, because the fetch result is written into the views that
		// initView looks up.
		initView();

		// Without this extra no fetch happens and patient stays null, so only a toast is shown and
		// the views keep the visibility the layout gives them.
		String idCardNo = getIntent().getStringExtra("patient_idcard");
		if (idCardNo != null) {
			getPatientByIdCardNo(idCardNo);
		} else {
			Toast.makeText(this, "您还未添加用户", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATA_FAILED:
				UIHelper.showToast(BindPatientActivity.this, "更改失败",
						Toast.LENGTH_LONG);
				break;
			case UPDATA_SUCCESS:
				UIHelper.showToast(BindPatientActivity.this, "更改成功",
						Toast.LENGTH_SHORT);
				// The server's copy replaces the local one, so later edits start from what was
				// saved.
				patient = (Patient) msg.obj;
				initData(patient);
				break;
			case BIND_SUCCESS:
				UIHelper.showToast(BindPatientActivity.this, "绑定成功",
						Toast.LENGTH_SHORT);
				// Binding succeeded, so the bind form is hidden and the info form with its save
				// action takes its place, the same switch a successful fetch makes.
				bind_layout.setVisibility(View.GONE);
				bindInfo.setVisibility(View.VISIBLE);
				sava.setVisibility(View.VISIBLE);
				patient = (Patient) msg.obj;
				initData(patient);
				break;
			case BIND_FAILED:
				UIHelper.showToast(BindPatientActivity.this, "绑定失败",
						Toast.LENGTH_LONG);
				break;
			case OBTAIN_PATIENT_INFO_SUCCESS:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				sava.setVisibility(View.VISIBLE);
				bindInfo.setVisibility(View.VISIBLE);
				bind_layout.setVisibility(View.GONE);
				patient = (Patient) msg.obj;
				initData(patient);
				break;
			case OBTAIN_PATIENT_INFO_FAILED:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				Toast.makeText(BindPatientActivity.this, "没有获取到使用者详细信息",
						Toast.LENGTH_LONG).show();
				// A failed fetch leaves nothing to edit, so the screen closes.
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 初始化UI
	private void initView() {

		// Looks up every view once and wires the clicks. initData and updatePatient use the fields
		// set here, so this must run before either of them.
		regexUtil = new RegexUtil();
		bind_layout = (LinearLayout) findViewById(R.id.bind_patient_bindly);
		bindInfo = (ScrollView) findViewById(R.id.bind_patient_info);
		name = (TextView) findViewById(R.id.patient_info_name);
		year = (TextView) findViewById(R.id.patient_info_year);
		idcard = (TextView) findViewById(R.id.patient_info_idcard);
		phone = (EditText) findViewById(R.id.patient_info_cellphone);
		height = (EditText) findViewById(R.id.patient_info_height);
		weight = (EditText) findViewById(R.id.patient_info_weight);
		blood = (TextView) findViewById(R.id.patient_info_blood);
		bloodType = (Spinner) findViewById(R.id.patient_info_bloodtype);
		address = (EditText) findViewById(R.id.patient_info_address);
		gender = (TextView) findViewById(R.id.patient_info_sex);
		mh_1 = (CheckBox) findViewById(R.id.patient_info_m_1);
		mh_2 = (CheckBox) findViewById(R.id.patient_info_m_2);
		mh_3 = (CheckBox) findViewById(R.id.patient_info_m_3);
		mh_4 = (CheckBox) findViewById(R.id.patient_info_m_4);
		mh_5 = (CheckBox) findViewById(R.id.patient_info_m_5);
		mh_6 = (CheckBox) findViewById(R.id.patient_info_m_6);
		patientid = (EditText) findViewById(R.id.bind_patient_idcard);
		// 设备序列号
		serialNo = (EditText) findViewById(R.id.bind_patient_deviceno);
		// 绑定按钮控制
		bindBtn = (Button) findViewById(R.id.bind_patient_btn);
		// 第二紧急联系人
		em2_name = (EditText) findViewById(R.id.patient_info_em2_name);
		em2_rela = (EditText) findViewById(R.id.patient_info_em2_rela);
		em2_phone = (EditText) findViewById(R.id.patient_info_em2_cellphone);
		// 第一紧急联系人
		em_name = (EditText) findViewById(R.id.patient_info_em_name);
		em_rela = (EditText) findViewById(R.id.patient_info_em_rela);
		em_phone = (EditText) findViewById(R.id.patient_info_em_cellphone);
		addSechosBtn = (Button) findViewById(R.id.patient_info_sechospital_addbtn);
		delSecHosBtn = (Button) findViewById(R.id.patient_info_sechospital_delbtn);
		my_hospital = (TextView) findViewById(R.id.patient_info_my_hospital);
		nomalImgBtn = (Button) findViewById(R.id.patient_info_nomalimg);
		ecgImgBtn = (Button) findViewById(R.id.patient_info_ecgimg);

		sava.setOnClickListener(this);
		blood.setOnClickListener(this);
		bindBtn.setOnClickListener(this);
		ecgImgBtn.setOnClickListener(this);
		nomalImgBtn.setOnClickListener(this);
		addSechosBtn.setOnClickListener(this);
		delSecHosBtn.setOnClickListener(this);

		bloodType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Only stores the position; nothing is sent until the user saves.
						BindPatientActivity.this.BLOOD_TYPE = position;
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {
					}
				});
	}

	/*
	 * 初始化数据
	 */
	private void initData(Patient p) {
		// A null patient leaves every view untouched.
		if (p != null) {
			name.setText(p.getName());
			// The stored birth date comes first. Otherwise, if the ID-card number passes
			// validation, the date is derived from it; if neither works, the year field keeps its
			// previous text.
			if (p.getDateOfBirth() != null) {
				year.setText(DateFormat.format("yyyy-MM-dd",
						p.getDateOfBirth()));
			} else if (IDCardValidator.isValidateIDCard(p.getIdCardNo())) {
				year.setText(StringUtil.getBirthDay(p.getIdCardNo()));
			}
			idcard.setText(p.getIdCardNo());
			phone.setText(p.getCellPhone());
			address.setText(p.getAddress());
			// Height and weight are shown with a unit suffix, so 175 becomes "175cm";
			// updatePatient strips "cm" and "kg" again before parsing. A value of zero or below
			// leaves the field as it was.
			if (p.getHeight() > 0) {
				height.setText(p.getHeight() + "cm");
			}
			if (p.getWeight() > 0) {
				weight.setText(p.getWeight() + "kg");
			}
			// A known blood type is shown as read-only text and the spinner is hidden, so
			// BLOOD_TYPE stays 0 and saving keeps that type. With no type, the spinner is offered
			// instead.
			if (p.getBloodType() != null) {
				blood.setVisibility(View.VISIBLE);
				blood.setText("" + p.getBloodType().name());
				bloodType.setVisibility(View.GONE);
			} else {
				blood.setVisibility(View.GONE);
				bloodType.setVisibility(View.VISIBLE);
			}
			medicalHostory = p.getMedicalHistory();
			// Each box is matched by a substring of the saved text, using the same words
			// updatePatient writes, so the two lists must stay in step. Boxes are only ever
			// checked here, never cleared.
			if (medicalHostory != null) {
				if (medicalHostory.contains("高血压")) {
					mh_1.setChecked(true);
				}
				if (medicalHostory.contains("糖尿病")) {
					mh_2.setChecked(true);
				}
				if (medicalHostory.contains("心肌梗塞")) {
					mh_3.setChecked(true);
				}
				if (medicalHostory.contains("安装起搏器")) {
					mh_4.setChecked(true);
				}
				if (medicalHostory.contains("做过支架")) {
					mh_5.setChecked(true);
				}
				if (medicalHostory.contains("做过搭桥手术")) {
					mh_6.setChecked(true);
				}
			}

			if (p.getSecHospital() != null && !p.getSecHospital().isEmpty()) {
				// hospital starts as null, so the first concatenation gives "null" followed by the
				// names, and the replace turns that prefix into a space. For the names A and B,
				// "nullA B " becomes " A B ".
				String hospital = null;
				Iterator<String> secHos = p.getSecHospital().iterator();
				while (secHos.hasNext()) {
					hospital += secHos.next() + " ";
				}
				my_hospital.setText(hospital.replace("null", " "));
			} else {
				my_hospital.setText(null);
			}

			// A null gender leaves the label as it was. updatePatient later reads this label and
			// treats anything other than the male label as female.
			if (p.getGender() != null) {
				if (p.getGender() == Gender.male) {
					gender.setText("男");
				} else {
					gender.setText("女");
				}
			}
			if (p.getEmergencyContact() != null) {
				ContactPerson cp = p.getEmergencyContact();
				em_name.setText(String.valueOf(cp.getName()));
				em_rela.setText(cp.getRelationship());
				em_phone.setText(cp.getPhoneNumber());
			}
			if (p.getEmergencyContact1() != null) {
				ContactPerson cp = p.getEmergencyContact1();
				em2_name.setText(String.valueOf(cp.getName()));
				em2_rela.setText(cp.getRelationship());
				em2_phone.setText(cp.getPhoneNumber());
			}
		}
	}

	// 通过身份证号查询使用者
	private void getPatientByIdCardNo(final String idcard) {
		// Shows the loading dialog on the calling thread, then queries the server on a new thread;
		// the handler closes the dialog for either outcome.
		loaDialog.setLoadText("正在获取用户信息...");
		loaDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A blocking server call, which is why it runs off the main thread; a null result
				// is reported as a failed fetch.
				Patient pati = UIHelper.getPatientByIDNo(idcard);
				if (pati != null) {
					Message msg = handler
							.obtainMessage(OBTAIN_PATIENT_INFO_SUCCESS);
					msg.obj = pati;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(OBTAIN_PATIENT_INFO_FAILED);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 绑定使用者
		case R.id.bind_patient_btn:
			// Binding needs a network, a valid ID-card number and a non-empty device number,
			// checked in that order. The first failing check shows a toast, focuses its field
			// where it has one, and stops.
			if (CommonUtils.isNetWorkConnected(this)) {
				if (!IDCardValidator.isValidateIDCard(patientid.getText()
						.toString())) {
					UIHelper.showToast(BindPatientActivity.this, "身份证号有误",
							Toast.LENGTH_LONG);
					patientid.requestFocus();
					return;
				}
				if (serialNo.getText().toString() == null
						|| "".equals(serialNo.getText().toString().trim())) {
					UIHelper.showToast(BindPatientActivity.this, "设备号不能为空",
							Toast.LENGTH_LONG);
					serialNo.requestFocus();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the account's ID-card number, the patient's ID-card number and the
						// device serial; the result is the updated account.
						RegisteredUser u = UIHelper.bindPatient(
								user.getIdCardNo(), patientid.getText()
										.toString(), serialNo.getText()
										.toString());
						if (u == null) {
							Message msg = handler
									.obtainMessage(BIND_FAILED);
							handler.sendMessage(msg);
						} else {
							if (!u.getPatients().isEmpty()) {
								Iterator<Patient> it = u.getPatients()
										.iterator();
								// Only the first patient in the account's collection is shown, so
								// which patient appears depends on that collection's iteration
								// order.
								Patient p = it.next();
								Message msg = handler
										.obtainMessage(BIND_SUCCESS);
								msg.obj = p;
								handler.sendMessage(msg);
							}
						}
					}
				}).start();
			} else {
				UIHelper.showToast(BindPatientActivity.this, "网络不可用", 2);
			}
			break;
		// 删除二级医院
		case R.id.patient_info_sechospital_delbtn:
			// Type 1 clears the hospital list, but the call still saves every other field of the
			// form, with the same checks the save button applies.
			updatePatient("", 1);
			break;
		// 添加二级医院
		case R.id.patient_info_sechospital_addbtn:
			addSecHospital();

			break;
		case R.id.patient_info_nomalimg:
			// Opens the images screen for the current patient, which is passed in the intent; with
			// no patient loaded, the screen closes instead.
			Intent nomalIntent = new Intent(this, PatientImageActivity.class);
			if (CommonUtils.isNetWorkConnected(this)) {
				if (patient == null) {
					Toast.makeText(this, "请重新登录！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					nomalIntent.putExtra("patient", patient);
					startActivity(nomalIntent);
				}
			} else {
				UIHelper.showToast(BindPatientActivity.this, "网络不可用", 2);
			}
			break;
		case R.id.patient_info_ecgimg:
			Intent ecgIntent = new Intent(this, PatientECGImgActivity.class);
			if (CommonUtils.isNetWorkConnected(this)) {
				if (patient == null) {
					Toast.makeText(this, "请重新登录！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					ecgIntent.putExtra("patient", patient);
					startActivity(ecgIntent);
				}
			} else {
				UIHelper.showToast(BindPatientActivity.this, "网络不可用", 2);
			}
			break;
		case R.id.title_save:
			if (CommonUtils.isNetWorkConnected(this)) {
				// An empty name with type 0 adds no hospital, so this only saves the form fields.
				updatePatient("", 0);
			} else {
				UIHelper.showToast(BindPatientActivity.this, "网络不可用", 2);
			}
			break;
		default:
			break;
		}
	}

	// 添加二级医院-二次提示框
	private void addSecHospital() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the dialog's own layout; its EditText is read only when the positive button is
		// pressed.
		View layout = inflater.inflate(R.layout.sechospital_name,
				(ViewGroup) findViewById(R.id.sechospital_name));
		final EditText num = (EditText) layout
				.findViewById(R.id.sechospital_name_edit);
		AlertDialog secHospitalDialog = new AlertDialog.Builder(this)
				.setTitle("请输入您的医保定点医院")
				.setIcon(android.R.drawable.btn_star).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank name only shows a toast. A non-blank one goes through
						// updatePatient, which adds it to the hospital list and saves the whole
						// form in the same request.
						if (TextUtils.isEmpty(num.getText().toString().trim())) {
							Toast.makeText(BindPatientActivity.this, "医院名称为空",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						} else {
							updatePatient(num.getText().toString().trim(), 0);
						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		secHospitalDialog.show();
	}

	// 修改patient信息
	private void updatePatient(String secHospital, int type) {

		// Reads the form back into patient and, when every check passes, sends it on a worker
		// thread. Type 0 appends secHospital if it is non-empty, and type 1 clears the hospital
		// list. patient must be non-null here.
		String nameStr = name.getText().toString().trim();
		String phoneStr = phone.getText().toString().trim();
		String weightStr = weight.getText().toString().trim();
		String heightStr = height.getText().toString().trim();
		String addresStr = address.getText().toString().trim();

		String em_phoneStr = em_phone.getText().toString().trim();
		String em2_phoneStr = em2_phone.getText().toString().trim();
		String em_nameStr = em_name.getText().toString().trim();
		String em_relaStr = em_rela.getText().toString().trim();
		String em2_nameStr = em2_name.getText().toString().trim();
		String em2_relaStr = em2_rela.getText().toString().trim();

		// Name and phone are checked before anything is written to patient. The weight, height and
		// contact-phone checks run after earlier fields have been set, so a rejected save can
		// leave the in-memory record partly changed.
		if (TextUtils.isEmpty(nameStr)) {
			UIHelper.showToast(BindPatientActivity.this, "姓名不能为空",
					Toast.LENGTH_LONG);
			name.requestFocus();
		} else if (!TextUtils.isEmpty(phoneStr) && !regexUtil.phone(phoneStr)) {
			UIHelper.showToast(BindPatientActivity.this, "手机号码无效",
					Toast.LENGTH_LONG);
		} else {
			patient.setName(nameStr);
			patient.setIdCardNo(idcard.getText().toString());
			patient.setCellPhone(phoneStr);
			try {
				// The year field holds yyyy-MM-dd text from initData. If it does not parse, for
				// example when it is empty, the error is only logged and the old birth date stays.
				patient.setDateOfBirth(formatter.parse(year.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(weightStr)) {
				// "72kg" and "72 kg" become "72". Only whole numbers of three digits at most pass
				// the check, and values above 400 are rejected, so 400 is the largest weight
				// accepted. Empty input stores 0.
				String wg = weightStr.replace("kg", "").trim();
				char length[] = wg.toCharArray();
				if (length.length >= 4 || length.length < 0 || !wg.matches("\\d+")) {
					Toast.makeText(this, "输入的体重有误！", Toast.LENGTH_LONG).show();
					return;
				}
				int w = Integer.parseInt(wg);
				if (w > 400) {
					Toast.makeText(this, "输入的体重有误！", Toast.LENGTH_LONG).show();
					return;
				}
				patient.setWeight(w);
			} else {
				patient.setWeight(0);
			}
			if (!TextUtils.isEmpty(heightStr)) {
				// "175cm" becomes "175". The same three-digit check applies, with 300 as the
				// upper bound. Empty input stores 0.
				String hg = heightStr.replace("cm", "").trim();
				char length[] = hg.toCharArray();
				if (length.length >= 4 || length.length < 0 || !hg.matches("\\d+")) {
					Toast.makeText(this, "输入的身高有误！", Toast.LENGTH_LONG).show();
					return;
				}
				int h = Integer.parseInt(hg);
				if (h > 300) {
					Toast.makeText(this, "输入的身高有误！", Toast.LENGTH_LONG).show();
					return;
				}
				patient.setHeight(h);
			} else {
				patient.setHeight(0);
			}
			patient.setAddress(addresStr);

			// For example, spinner position 3 stores BloodType.AB, while position 0 or any value
			// above 4 changes nothing.
			if (BLOOD_TYPE != 0) {
				if (BLOOD_TYPE == 1) {
					patient.setBloodType(BloodType.A);
				} else if (BLOOD_TYPE == 2) {
					patient.setBloodType(BloodType.B);
				} else if (BLOOD_TYPE == 3) {
					patient.setBloodType(BloodType.AB);
				} else if (BLOOD_TYPE == 4) {
					patient.setBloodType(BloodType.O);
				}
			}

			// The history is rebuilt from scratch, so unchecking a box removes its word. Each word
			// is padded with spaces, and initData finds it again by substring.
			medicalHostory = "";
			if (mh_1.isChecked()) {
				medicalHostory += " 高血压  ";
			}
			if (mh_2.isChecked()) {
				medicalHostory += " 糖尿病  ";
			}
			if (mh_3.isChecked()) {
				medicalHostory += " 心肌梗塞  ";
			}
			if (mh_4.isChecked()) {
				medicalHostory += " 安装起搏器 ";
			}
			if (mh_5.isChecked()) {
				medicalHostory += " 做过支架  ";
			}
			if (mh_6.isChecked()) {
				medicalHostory += " 做过搭桥手术";
			}

			patient.setMedicalHistory(medicalHostory);

			if (gender.getText().toString().equals("男")) {
				patient.setGender(Gender.male);
			} else {
				patient.setGender(Gender.female);
			}

			if (type == 0) {
				// getSecHospital must return a modifiable collection, because both branches change
				// it in place rather than replacing it.
				if (secHospital != null && !"".equals(secHospital)) {
					patient.getSecHospital().add(secHospital);
				}
			} else if (type == 1) {
				patient.getSecHospital().clear();
			}

			// Contact phones may be empty; only non-empty ones must pass the same phone check as
			// the patient's own number.
			if (!TextUtils.isEmpty(em_phoneStr)
					&& !regexUtil.phone(em_phoneStr)) {
				Toast.makeText(this, "第一位紧急联系人手机号码无效",
						Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(em2_phoneStr)
					&& !regexUtil.phone(em2_phoneStr)) {
				Toast.makeText(this, "第二位紧急联系人手机号码无效",
						Toast.LENGTH_LONG).show();
			} else {
				// Both contacts are written each time: an existing contact is updated in place and
				// a missing one is created. After this step the patient has two contact objects,
				// possibly with empty fields.
				patient.setUpdateTime(new Date());
				if (patient.getEmergencyContact() != null) {
					patient.getEmergencyContact().setName(em_nameStr);
					patient.getEmergencyContact().setRelationship(em_relaStr);
					patient.getEmergencyContact().setPhoneNumber(em_phoneStr);
				} else {
					// 创建多一位紧急联系人
					ContactPerson cp = new ContactPerson();
					cp.setName(em_nameStr);
					cp.setRelationship(em_relaStr);
					cp.setPhoneNumber(em_phoneStr);
					patient.setEmergencyContact(cp);
				}
				if (patient.getEmergencyContact1() != null) {
					patient.getEmergencyContact1().setName(em2_nameStr);
					patient.getEmergencyContact1().setRelationship(em2_relaStr);
					patient.getEmergencyContact1()
							.setPhoneNumber(em2_phoneStr);
				} else {
					ContactPerson cp = new ContactPerson();
					cp.setName(em2_nameStr);
					cp.setRelationship(em2_relaStr);
					cp.setPhoneNumber(em2_phoneStr);
					patient.setEmergencyContact1(cp);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the whole patient. A returned copy arrives as UPDATA_SUCCESS and
						// is shown through initData, while null gives UPDATA_FAILED.
						Patient p = UIHelper.updatePatient(patient);
						if (p == null) {
							Message msg = handler
									.obtainMessage(UPDATA_FAILED);
							handler.sendMessage(msg);
						} else {
							Message msg = handler
									.obtainMessage(UPDATA_SUCCESS);
							msg.obj = p;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	// 返回
	public void back(View view) {
		// Closes the screen; the View parameter matches the signature Android expects for click
		// handlers named in layout XML.
		finish();
	}
}
