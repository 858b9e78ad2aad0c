/*
 * Runs a three-step password recovery: send an SMS code to a phone number, check the code the user
 * types, then submit an ID card number and a new password. Each network call runs on its own
 * worker thread through UIHelper and posts a numbered message to the handler, which updates the UI
 * on the main thread. The response saved in rph by getCode is reused by nextStep and modifyPsd, so
 * a code must be requested first. count, timer and task drive a countdown shown on the code
 * button.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ui.common.util.RegexUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindBackPasswordActivity extends BaseActivity {
	private LinearLayout nextLayout, modifyLayout;
	private EditText userName, phone, code, newPsd, newPsd1;
	private Button codeBtn;

	/**
	 * Seconds left on the code-button countdown; getCode sets it to 60 and MyTimeTask decrements
	 * it once per tick.
	 */
	private int count = 0;
	/**
	 * Written by the getCode worker thread; its value is sent as the second argument to both
	 * VerifyCode and changePassword.
	 */
	private ResultPassHelper rph;
	private LoadingDialog loaDialog;
	private RegexUtil regexUtil;
	
	private TextView title;
	
	private MyTimeTask task;
	private Timer timer;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 35, 31 and 34 come from getCode, 90 from nextStep, 91 from modifyPsd, and 11
			// and 12 from MyTimeTask.
			switch (msg.what) {
			case 35:
				Toast.makeText(FindBackPasswordActivity.this, "验证码已发送",
						Toast.LENGTH_LONG).show();
				break;
			case 31:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				Toast.makeText(FindBackPasswordActivity.this,
						"验证码获取失败，请重试", Toast.LENGTH_LONG).show();
				break;
			// Code verification result: stops the countdown, clears the ID and password fields,
			// and shows the password form only when the value is "verify_passed".
			case 90:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				codeBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
					timer.cancel();
				}
				codeBtn.setText("重新获取");
				userName.setText("");
				newPsd.setText("");
				newPsd1.setText("");
				ResultPassHelper rs = (ResultPassHelper) msg.obj;
				if (rs != null && rs.getValue().equals("verify_passed")) {
					modifyLayout.setVisibility(View.VISIBLE);
					nextLayout.setVisibility(View.GONE);
				} else {
					isWait("验证码校验失败");
				}
				break;
			case 91:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				// A null result or an "Error" name ends in a dialog that closes the screen; a
				// "Result" of "success" clears the stored password and token and opens login.
				ResultPassHelper resultPH = (ResultPassHelper) msg.obj;
				if (resultPH == null) {
					modifyFailView("找回失败");
				} else if (resultPH.getName().equals("Error")) {
					String reason = resultPH.getValue();
					modifyFailView(reason);
				} else if (resultPH.getName().equals("Result")) {
					if (resultPH.getValue().equals("success")) {
						UIHelper.showToast(FindBackPasswordActivity.this,
								"修改成功", Toast.LENGTH_SHORT);
						//清除密码、和token
						AppPatientApplication.getInstance().setPassword(null);
						AppPatientApplication.getInstance().setToken(null);
						startActivity(new Intent(FindBackPasswordActivity.this, LoginActivity.class));
						finish();
					} else {
						modifyFailView("找回密码失败");
					}
				}
				break;
			case 34:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				// The timeout dialog is skipped when the activity is already finishing.
				if (!isFinishing()) {
					isWait("连接超时，网络环境不好，验证码获取失败");
				}
				break;
			// Countdown tick: msg.obj carries the seconds remaining, and the button stays disabled
			// until code 12.
			case 11:
				codeBtn.setEnabled(false);
				codeBtn.setText(msg.obj + "s后重新获取");
				break;
			case 12:
				codeBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
					timer.cancel();
				}
				codeBtn.setText("重新获取");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("找回密码");
		// Not cancelable, so the user cannot dismiss it while a request is pending; the handler
		// dismisses it when a result arrives.
		loaDialog = new LoadingDialog(this);
		loaDialog.setCancelable(false);
		regexUtil = new RegexUtil();

		initView();
	}

	/**
	 * Unlike isWait, pressing OK here also finishes the activity, so every failure reported
	 * through it ends the recovery attempt.
	 */
	protected void modifyFailView(String reason) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(reason);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	private void initView() {
		nextLayout = (LinearLayout) findViewById(R.id.pwd_l1);
		modifyLayout = (LinearLayout) findViewById(R.id.pwd_l3);
		phone = (EditText) findViewById(R.id.pwd_phone);
		code = (EditText) findViewById(R.id.pwd_code);
		newPsd = (EditText) findViewById(R.id.pwd_newpsd);
		newPsd1 = (EditText) findViewById(R.id.pwd_newpsd1);
		userName = (EditText) findViewById(R.id.my_username);

		codeBtn = (Button) findViewById(R.id.pwd_code_btn);
	}

	/**
	 * Checks the network and the phone format, then starts the countdown at once, before the SMS
	 * request returns.
	 */
	public void getCode(View view) {
		if (!CommonUtils.isNetWorkConnected(FindBackPasswordActivity.this)) {
			UIHelper.showToast(FindBackPasswordActivity.this, "网络不可用",
					2);
			return;
		}
		String phoneStr = phone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			Toast.makeText(FindBackPasswordActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!regexUtil.phone(phoneStr)) {
			Toast.makeText(FindBackPasswordActivity.this, "手机号码有误",
					Toast.LENGTH_SHORT).show();
			return;
		}

		timer = new Timer();
		count = 60;
		task = new MyTimeTask();
		// Delay 0 and period 1000 ms: the button shows "60s" immediately, then counts down each
		// second until count reaches 0 and code 12 re-enables it.
		timer.schedule(task, 0, 1000);

		// phone can not be blank
		new Thread(new Runnable() {
			public void run() {
				rph = UIHelper.getVerifyCode(phoneStr);

				if (rph == null) {
					handler.sendEmptyMessage(31);
				} else {
					// A response value of "timeout" maps to code 34. Any other non-null response
					// counts as sent, and rph keeps it either way.
					if (rph.getValue().equals("timeout")) {
						handler.sendEmptyMessage(34);
					} else {
						handler.sendEmptyMessage(35);
					}
				}
			};
		}).start();
	}

	/**
	 * Requires a saved rph with a non-null value, and a non-empty code, before asking the server
	 * to check the code.
	 */
	public void nextStep(View view) {
		if (!CommonUtils.isNetWorkConnected(FindBackPasswordActivity.this)) {
			UIHelper.showToast(FindBackPasswordActivity.this, "网络不可用",
					2);
			return;
		}
		final String codeStr = code.getText().toString().trim();
		String phoneStr = phone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			Toast.makeText(FindBackPasswordActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!regexUtil.phone(phoneStr)) {
			Toast.makeText(FindBackPasswordActivity.this, "手机号码有误",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (rph == null || rph.getValue() == null) {
			isWait("您还没有获取验证码，请获取验证码");
			return;
		} else if (TextUtils.isEmpty(codeStr)) {
			Toast.makeText(FindBackPasswordActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		loaDialog.setLoadText("正在对验证码校验...");
		loaDialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The result may be null; the handler's code-90 branch covers that case by showing
				// the failure dialog.
				ResultPassHelper r = UIHelper.VerifyCode(codeStr,
						rph.getValue());

				Message msg = handler
						.obtainMessage(90);
				msg.obj = r;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * The userName field holds the ID card number. Checks run in order: ID present, ID format,
	 * password present, password pattern, then both password entries equal.
	 */
	public void modifyPsd(View view) {
		if (!CommonUtils.isNetWorkConnected(FindBackPasswordActivity.this)) {
			UIHelper.showToast(FindBackPasswordActivity.this, "网络不可用",
					2);
			return;
		}
		final String idCardNo = userName.getText().toString().trim();
		final String psd1 = newPsd.getText().toString().trim();
		final String phoneStr = phone.getText().toString().trim();
		String psd2 = newPsd1.getText().toString().trim();
		if(TextUtils.isEmpty(idCardNo)){
			Toast.makeText(FindBackPasswordActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT)
			.show();
			return;
		}else if(!IDCardValidator.isValidateIDCard(idCardNo)){
			isWait("您输入的身份证号格式有误");
			return;
		}else if (TextUtils.isEmpty(psd1)) {
			Toast.makeText(FindBackPasswordActivity.this, "请输入新密码",
					Toast.LENGTH_SHORT).show();
			return;
		} else if(!psd1.matches("^[a-zA-Z0-9]{3,}$")){
			isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
			return;
		} else if (!psd1.equals(psd2)) {
			isWait("两次输入的密码不一致");
			return;
		} else {
			loaDialog.setLoadText("正在修改密码，请稍候...");
			loaDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends the phone number, the saved rph value, the new password and the ID
					// number; rph must still hold the getCode response.
					ResultPassHelper rs = UIHelper.changePassword(phoneStr,
							rph.getValue(), psd1, idCardNo);
					Message msg = handler
							.obtainMessage(91);
					msg.obj = rs;
					msg.sendToTarget();
				}
			}).start();
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Runs on the Timer's background thread and only posts messages, leaving all button changes to
	 * the handler.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();

			if (count == 0) {
				msg.what = 12;
			} else {
				msg.what = 11;
				msg.obj = count;
			}

			// Decrementing after the check means count 60 posts obj 60, and the tick that reads 0
			// posts code 12, which cancels the timer.
			count--;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Informational dialog that only dismisses itself, leaving the user on the current step to
	 * correct input.
	 */
	@Override
	public void isWait(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FindBackPasswordActivity.this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
}
