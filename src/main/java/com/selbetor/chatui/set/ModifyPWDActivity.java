/*
 * Lets a logged-in patient change their password. onClick checks connectivity, login state and the
 * three input fields on the UI thread, then a background thread calls UIHelper.modifyPassword and
 * turns the reply into one of four message codes. The Handler, running on the main thread, turns
 * each code into a toast or a dialog. On success the stored password and token are cleared and the
 * user is sent to the login screen.
 */
package com.selbetor.chatui.set;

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
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;

/**
 *  患者修改密码。
 *
 */
public class ModifyPWDActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes posted from the worker thread to handler; each value must stay distinct so the
	 * switch can route it.
	 */
	private final int MODIFYPSDFAILED = 19;
	private final int MODIFYPSDSUCCESS = 20;
	private final int MODIFYPSDFAILED_OLDERROR = 22;
	private final int MODIFYPSDFAILED_IDCRADN_NOEXIST = 23;
	private TextView titleName;
	private EditText orgiPwd;
	private EditText newPwd;
	private EditText confirmPwd;
	private Button modifyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);

		titleName = (TextView)findViewById(R.id.title_name);
		titleName.setText("修改密码");
		orgiPwd = (EditText) findViewById(R.id.modify_pwd_orgi);
		newPwd = (EditText) findViewById(R.id.modify_pwd_new1);
		confirmPwd = (EditText) findViewById(R.id.modify_pwd_new2);
		modifyBtn = (Button)findViewById(R.id.modify_pwd_btn);
		
		modifyBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if(!CommonUtils.isNetWorkConnected(this)){
			UIHelper.showToast(this, "网络不可用", 2);
			return;
		}
		String orgipsd = orgiPwd.getText().toString().trim();
		String npsd1 = newPwd.getText().toString().trim();
		String npsd2 = confirmPwd.getText().toString().trim();
		// The ID card number of the cached logged-in user is the account key sent to the server.
		RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
		// 未登录或缺少身份证号时提示重新登录
		if(user==null || user.getIdCardNo() == null){
			Toast.makeText(this, "请重新登录，再修改", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(orgipsd)){
			Toast.makeText(this, "原密码为空", Toast.LENGTH_LONG).show();
			orgiPwd.requestFocus();
		}else if(TextUtils.isEmpty(npsd1)){
			Toast.makeText(this, "新密码为空", Toast.LENGTH_LONG).show();
			newPwd.requestFocus();
		}else if(!npsd1.matches("^[a-zA-Z0-9]{3,}$")){
			isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
			newPwd.requestFocus();
		}else if(!npsd1.equals(npsd2)){
			isWait("新密码和确认密码不一致");
			confirmPwd.requestFocus(); 
		}else{
			// The network call runs off the main thread, and its results reach the UI only as
			// handler messages, because views may not be touched from this thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResultPassHelper rph = UIHelper.modifyPassword(user.getIdCardNo(), orgiPwd.getText().toString().trim(), newPwd.getText().toString().trim());
					if(rph!=null){
						// The only success case is a "Result" reply whose value is "success". An
						// "Error" reply is sorted by the text it contains: "user does not exist"
						// or "old password wrong". A reply with any other name posts no message.
						if("Result".equals(rph.getName())){
							if("success".equals(rph.getValue())){
								// 清空密码和 token
								AppPatientApplication.getInstance().setPassword(null);
								AppPatientApplication.getInstance().setToken(null);
								handler.sendEmptyMessage(MODIFYPSDSUCCESS);
							}else{
								handler.sendEmptyMessage(MODIFYPSDFAILED);
							}
						}else if("Error".equals(rph.getName())){
							if(rph.getValue().contains("用户不存在")){
								handler.sendEmptyMessage(MODIFYPSDFAILED_IDCRADN_NOEXIST);
							}else if(rph.getValue().contains("旧密码错误")){
								handler.sendEmptyMessage(MODIFYPSDFAILED_OLDERROR);
							}else{
								handler.sendEmptyMessage(MODIFYPSDFAILED);
							}
						}
					}else{
						handler.sendEmptyMessage(MODIFYPSDFAILED);
					}
				}
			}).start();
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFYPSDFAILED:
				UIHelper.showToast(ModifyPWDActivity.this, "修改失败", 1);
				break;
			// Finishes this screen and opens login, because the saved password and token were just
			// cleared and a fresh login is needed.
			case MODIFYPSDSUCCESS:
				UIHelper.showToast(ModifyPWDActivity.this, "修改成功", 0);
				// 清空密码，和 token
				AppPatientApplication.getInstance().setPassword(null);
				AppPatientApplication.getInstance().setToken(null);
				finish();
				startActivity(new Intent(ModifyPWDActivity.this, LoginActivity.class));
				break;
			case MODIFYPSDFAILED_OLDERROR:
				// 修改密码的旧密码错误
				isWait("输入的原密码错误，如果忘记，请找回密码！");
				break;
			case MODIFYPSDFAILED_IDCRADN_NOEXIST:
				isWait("您输入的身份证号对应的用户不存在，请确认身份证号是否正确");
				break;

			default:
				break;
			}
		};
	};
	
	// 提示框。
	@Override
	public void isWait(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	public void back(View view) {
		finish();
	}
}
