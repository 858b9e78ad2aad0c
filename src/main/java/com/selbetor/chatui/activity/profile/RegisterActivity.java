/*
 * Registers a new patient account from a phone number, an SMS code, an ID card number, a real name
 * and a password. The code button starts a 60-second countdown on a Timer and requests a code on a
 * worker thread. The returned ResultPassHelper is kept in rph, and register() will not proceed
 * without it. register() validates the form on the UI thread in a fixed order and builds a
 * RegisteredUser. A worker thread then verifies the code, checks the ID card, gets a registration
 * token and calls the REST service, reporting every outcome only as a numbered message to
 * smsHandler.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.set.AboutActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Gender;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.selbetor.ui.common.util.RegexUtil;
import com.selbetor.ws.client.registereduser.SelbeTorRegisteredUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;

/**
 * 患者客户端注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText user_name,passwordEditText, confirmPwdEditText,ceri_num,user_idCard,user_phone;
	private Button registerBtn,ceriNumBtn;
	private CheckBox agreeCheckBox;
	private TextView agreeInfo;
	/**
	 * Seconds left in the resend countdown. onClick sets it and MyTimeTask decrements it on the
	 * Timer thread.
	 */
	private int count = 0;
	private MyTimeTask task;
	private Timer timer;
	private ProgressDialog pd;
	/**
	 * Set by the code-request thread. Its value is passed to both code verification and the token
	 * request, so register() refuses to start while it is null.
	 */
	private ResultPassHelper rph;  //获取的验证码
	private RegisteredUser user;  //注册用户的信息
	private RegexUtil regexUtil;
	private ResultPassHelper uniqueRPH = null;  //身份证
	/**
	 * Compared with the entered ID card to skip a repeat existence check. The handler resets it to
	 * null after an invalid or duplicate ID.
	 */
	private String userNameUnique = null;  //身份证号
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((TextView) this.findViewById(R.id.title_name)).setText("注册");
		user_idCard = (EditText) findViewById(R.id.username_idcard);  //身份证号码输入
		passwordEditText = (EditText) findViewById(R.id.password);  //密码输入
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);  //确认密码输入
		registerBtn = (Button) findViewById(R.id.register_btn);  //注册按钮
		agreeCheckBox = (CheckBox) findViewById(R.id.register_agree_cb);  //同意注册协议框
		agreeInfo = (TextView) findViewById(R.id.register_agree_info);
		ceri_num = (EditText) findViewById(R.id.register_phone_cerinum);  //验证码
		ceriNumBtn = (Button) findViewById(R.id.register_phone_ceribtn);  //获取验证码
		user_phone = (EditText) findViewById(R.id.register_phone);  //手机号码
		user_name = (EditText) findViewById(R.id.user_name); //用户真实姓名
		regexUtil = new RegexUtil();

		// Not cancelable, so it stays up until the handler dismisses it on a result message.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		registerBtn.setOnClickListener(this);
		agreeInfo.setOnClickListener(this);
		ceriNumBtn.setOnClickListener(this);

	}

	/**
	 * Checks run in this order, stopping at the first failure with a toast or an isWait dialog:
	 * network, phone, code requested, code entered, ID card, name, password, confirmation,
	 * agreement. The trimmed field values are effectively final locals, which lets the worker
	 * thread read them.
	 */
	public void register() {
		String phoneNum = user_phone.getText().toString().trim();
		String userIDCard = user_idCard.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String confirm_pwd = confirmPwdEditText.getText().toString().trim();
		String verifica = ceri_num.getText().toString().trim();
		String name=user_name.getText().toString().trim();

		if (!CommonUtils.isNetWorkConnected(this)) {
			UIHelper.showToast(this,"网络不可用",2);
			return ;
		}

		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			user_phone.requestFocus();
			return;
		} else if (!regexUtil.phone(phoneNum)) {
			Toast.makeText(this, "手机号码无效", Toast.LENGTH_SHORT).show();
			user_phone.requestFocus();
			return;
		}
		// The code must have been requested first. rph stays null until the request thread returns
		// an answer.
		if(rph==null || rph.getValue()==null){
			Toast.makeText(this, "您还没有获取验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(verifica)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			ceri_num.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(userIDCard)) {
			Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
			user_idCard.requestFocus();
			return;
		} else if (!IDCardValidator.isValidateIDCard(userIDCard)) {
			isWait("您输入的身份证号有误");
			return;
		}

		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
			user_name.requestFocus();
			return;
		}else if(!StringUtil.verifyName(name))
		{
			String  msg=getString(R.string.name_is_en_zh);
			isWait(msg);
			user_name.requestFocus();
			return;
		}
		
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		}else
		{
		   // Letters and digits only, at least three of them: "ab1" passes, while "ab" and "ab-1"
		   // fail.
		   boolean flag=pwd.matches("^[a-zA-Z0-9]{3,}$");

		   if(!flag)
		   {
			   isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
			   passwordEditText.requestFocus();
			   return;
		   }
		}

		
		if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		} else if (!pwd.equals(confirm_pwd)) {
			isWait("两次输入的密码不一致，请重新输入！");
			return;
		}

		if (!agreeCheckBox.isChecked()) {
			Toast.makeText(this, "注册时必须同意服务协议", Toast.LENGTH_SHORT).show();
			return;
		}

		// Both fields were already checked non-empty above, so this test always holds here.
		if (!TextUtils.isEmpty(userIDCard) && !TextUtils.isEmpty(pwd)) {

			user = new RegisteredUser();  //注册用户
			user.setIdCardNo(userIDCard);
			// Only the MD5 hash of the password is put on the user object.
			user.setPassword(MD5Util.md5(pwd));  //密码MD5加密
			user.setCellPhone(phoneNum);
			user.setName(name);
			user.setCreateTime(new Date());
			user.setUpdateTime(new Date());

			// A parse failure is only logged, and registration continues with no birth date set
			// here.
			try {
				user.setDateOfBirth(sdf.parse(StringUtil.getBirthDay(userIDCard)));  //时间格式转换
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Any gender result other than "男" is stored as female.
			if (StringUtil.getGender(userIDCard).equals("男")) //性别
				user.setGender(Gender.male);
			else
				user.setGender(Gender.female);

			pd.setMessage("正在注册，请稍候...");
			// The handler dismisses this dialog on each outcome message the thread sends: 13, 14,
			// 17, 19 or 20.
			pd.show();
			new Thread(new Runnable() {  //注册新用户
				@Override
				public void run() {
					// Any exception anywhere in the chain below becomes message 14.
					try {
						// The typed code is checked against rph's value. Anything other than
						// "verify_passed" ends with message 20.
						ResultPassHelper verifyRPH = UIHelper.VerifyCode(verifica, rph.getValue()); //验证码验证
						if (verifyRPH != null && verifyRPH.getValue().equals("verify_passed")) {
							// The ID lookup runs unless userNameUnique already equals the entered
							// ID. No answer gives 14, a value of "format_error" gives 17, and a
							// name of "exist" gives 19.
							if (userNameUnique == null || !userNameUnique.equals(userIDCard)) {
								uniqueRPH = UIHelper.checkIDExistNoToken(userIDCard);   //查询身份证是否已经存在
								if (uniqueRPH == null) {
									smsHandler.sendEmptyMessage(14);
									return;
								}
								if (uniqueRPH.getValue() != null && uniqueRPH.getValue().equals("format_error")) {
									smsHandler.sendEmptyMessage(17);
									return;
								} else if (uniqueRPH.getName() != null && uniqueRPH.getName().equals("exist")) {
									smsHandler.sendEmptyMessage(19);
									return;
								}
							}

							//请求注册服务
							SelbeTorRegisteredUser service;
							RestAdapter restAdapter = UIHelper.getRestAdapter();
							service = restAdapter.create(SelbeTorRegisteredUser.class);

							//获取注册访问相应资源的access_token
							AuthToken token = UIHelper.regisAuthToken("AppUserRegister", phoneNum, rph.getValue());
							if (token != null) {
								RegisteredUser registerUser = service.registerRegisteredUser("Bearer " + token.getAccess_token(), user);
								if (registerUser != null) {
									// Message 13 carries the created user, so the handler can hand
									// its ID card number to the login screen.
									Message msg = smsHandler.obtainMessage(13);
									msg.obj = registerUser;
									smsHandler.sendMessage(msg);
								} else {
									smsHandler.sendEmptyMessage(14);
								}
							} else {
								smsHandler.sendEmptyMessage(14);
							}
						} else {
							smsHandler.sendEmptyMessage(20);
						}
					} catch (Exception e) {
						smsHandler.sendEmptyMessage(14);
					}
				}
			}).start();
		}

	}


	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_phone_ceribtn:
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIHelper.showToast(this,"网络不可用",2);
				return ;
			}
			final String phoneStr = user_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			} else if (regexUtil.phone(phoneStr)) {
				// Each press creates a new Timer. The handler cancels it when the countdown ends
				// or when the code request fails.
				timer = new Timer();
				count = 60;
				task = new MyTimeTask();
				// The first tick fires at once, then one fires every second. With count 60 the
				// button shows 60s down to 1s, and the 61st tick, 60 seconds later, sends 12.
				timer.schedule(task, 0, 1 * 1000);
				// 获取验证码
				new Thread(new Runnable() {
					@Override
					public void run() {
						// rph is written from this worker thread and read later by register(). A
						// null answer becomes message 31; anything else becomes 32 with the object
						// attached.
						rph=UIHelper.getRegisterVerifyCode(phoneStr);
						if(rph==null){
							smsHandler.sendEmptyMessage(31);
						}else{
							Message msg=smsHandler.obtainMessage(32);
							msg.obj=rph;
							smsHandler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				Toast.makeText(this, "手机号码无效", Toast.LENGTH_LONG).show();
				user_phone.requestFocus();
			}

			break;
		case R.id.register_btn:
			register();
			break;
		case R.id.register_agree_info:
			Intent intent = new Intent(this, AboutActivity.class);  //服务协议
			intent.putExtra("title", "agree");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				ceriNumBtn.setEnabled(false);
				ceriNumBtn.setText(msg.obj + "s后重新获取");
				break;
			case 12:
				ceriNumBtn.setEnabled(true);
				// task is null until the code button has started a countdown.
				if (task != null) {
					task.cancel();
					timer.cancel();
				}
				ceriNumBtn.setText("重新获取");
				break;
			case 13: //注册成功
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				// Ends any current session, then stores the new ID card number as the user name
				// before opening the login screen.
				AppPatientApplication.getInstance().logout(true); //全局应用后台退出
				RegisteredUser regUser=(RegisteredUser)msg.obj;
				AppPatientApplication.getInstance().setUserName(regUser.getIdCardNo());  
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();  //跳转到登录界面
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				finish();
				break;
			case 14: //由于网络错误等其他原因，注册失败
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				isWait("由于网络错误等其他原因，注册失败");
				break;
			case 17: //身份证不合法
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				// Forces a fresh ID lookup on the next attempt.
				userNameUnique = null;
				isWait("您输入的身份证号有误");
				break;
			case 19: //身份证已经存在
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				userNameUnique = null;
				isWait("您输入的身份证号已存在，请用此身份证号登录或者更换身份证号注册");
				break;
			case 20: //验证码错误
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				isWait("您输入的验证码错误");
				break;
			case 31:   //获取验证码错误
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				ceriNumBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
					timer.cancel();
				}
				ceriNumBtn.setText("重新获取");
				isWait("没有获取到验证码，请重试");
				break;
			case 32:
				ResultPassHelper rph=(ResultPassHelper) msg.obj;
				// A name of "Result" means the SMS was sent, and the countdown keeps running. The
				// two known failure values stop the countdown and re-enable the button. Any other
				// value leaves the countdown running with no message.
				if(rph.getName().equals("Result")){
					Toast.makeText(RegisterActivity.this, "验证码已经发送", 0).show();

				}else if(rph.getValue().equals("timeout")){
					ceriNumBtn.setEnabled(true);
					if (task != null) {
						task.cancel();
						timer.cancel();
					}
					ceriNumBtn.setText("重新获取");
					isWait("网络信号不好，请求超时，请改善网络重试");

				}else if(rph.getValue().equals("该手机号已注册过，请更换手机号码注册")) {
					ceriNumBtn.setEnabled(true);
					if (task != null) {
						task.cancel();
						timer.cancel();
					}
					ceriNumBtn.setText("获取验证码");
					isWait("该手机号已注册过，请更换手机号码注册");
				}
				break;
			default:
				break;
			}
		};
	};

	//设定验证码发送周期
	class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			// Sends 12 once count reaches 0; otherwise it sends 11 with the seconds left. The
			// handler cancels the timer on 12, which stops further ticks.
			if (count == 0) {
				msg.what = 12;
			} else {
				msg.what = 11;
				msg.obj = count;
			}
			count--;
			smsHandler.sendMessage(msg);
		}
	}
	/**弹出提示对话框*/
	@Override
	public void isWait(String message)
	{
		// A modal notice that only its OK button closes, used where the user must read the error
		// rather than a passing toast.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();

	}
}
