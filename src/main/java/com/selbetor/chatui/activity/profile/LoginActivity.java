/*
 * Signs a patient in with an ID card number and password, then hands off to the main screen or to
 * a doctor chat. The steps run as a chain: directLogin checks the input and starts GetTokenTask.
 * Its onPostExecute starts LoginSelbeTorServer, which loads the user and syncs open orders, and
 * that task's onPostExecute starts the EMChatManager login. All three steps share the userName and
 * password fields that directLogin fills. Stored credentials prefill the form and start a login at
 * once, unless the launching intent marks a logout or a different ID. With an incomplete form, a
 * background version check may instead post an update dialog through the handler.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.ChatWithDoctorActivity;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.CompanySetting;
import com.selbetor.shared.datamodel.CompanySettingConstant;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ws.client.company.SelbeTorCompanySet;
import com.selbetor.ws.client.order.OrderList;
import com.selbetor.ws.client.order.SelbeTorOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RestAdapter;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Login spinner: GetTokenTask shows it; it is dismissed on user-load failure, by the OK button
	 * of isWait, or after the chat login ends.
	 */
	private ProgressDialog pd;
	/**
	 * Download progress dialog; downFile creates a new one for each download.
	 */
	private ProgressDialog progressDialog;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private CheckBox rememberPassword;
	/**
	 * Written only by directLogin and read later by both background tasks and by the success
	 * callback that saves the password.
	 */
	private String userName;
	private String password;
	/**
	 * When true, onCreate does not log in automatically even if both fields are filled.
	 */
	private boolean is_logout = false;
	/**
	 * Stored credentials used to prefill the form; an IdCardNo extra for another user replaces
	 * them.
	 */
	private String remUserName;
	private String remPsd;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private AppVersion appVersion = null;
	/**
	 * Message code for the version-check thread, which sends it only when a newer version object
	 * is returned.
	 */
	private final int UPDATA_VERSION = 102;
	private final String NO_LOGIN = "nologin";
	private UpdateInfoService updateInfoService;
	private String className;
	private int chatType;
	private String userId;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_VERSION: {
				appVersion = (AppVersion) msg.obj;
				if (!LoginActivity.this.isFinishing()) {
					showUpdateDialog(appVersion, NO_LOGIN);
				}
			}
				break;
			}
		}
	};

	/**
	 * Created in the background task for each login, after the application user name has been set
	 * to the logged-in ID.
	 */
	private OrderDao orderDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在登录...");

		updateInfoService = new UpdateInfoService(this);

		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);

		remUserName = AppPatientApplication.getInstance().getUserName();
		remPsd = AppPatientApplication.getInstance().getPassword();
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key is "is_login", but it sets the logout flag that suppresses auto login.
			is_logout = intent.getBooleanExtra("is_login", false);
		}
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String id = bundle.getString("IdCardNo");
				// Example: stored ID "A", extra "B": the form gets "B" with an empty password and
				// the flag is set, so no auto login uses A's password.
				if (!TextUtils.isEmpty(id) && !id.equals(remUserName)) {
					is_logout = true;
					remUserName = id;
					remPsd = "";
				}
			}
		}
		boolean isRemembered = HXPreferenceUtils.getInstance()
				.isPasswordRemembered();
		if (isRemembered) {
			// Prefill happens before the text watcher is attached, so it does not clear the
			// password.
			usernameEditText.setText(remUserName);
			passwordEditText.setText(remPsd);
		}
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the ID clears the password field, so a remembered password is not
				// sent with a different ID.
				passwordEditText.setText(null);

				System.out.println("输入数值：" + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		rememberPassword = (CheckBox) findViewById(R.id.checkBox_remember_password);
		rememberPassword.setChecked(isRemembered);
		rememberPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The choice is saved as soon as the box toggles, not when login succeeds.
						HXPreferenceUtils.getInstance().setPasswordRemembered(
								isChecked);
					}
				});
		// Auto login needs both trimmed fields to be non-empty and no logout flag; the version
		// check runs only when the form is incomplete and update checking is enabled.
		if (!TextUtils.isEmpty(usernameEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(passwordEditText.getText().toString()
						.trim())) {
			if (!is_logout) {
				directLogin();
			} 
		} else {
			if (HXPreferenceUtils.getInstance().getSettingUpdate()) {
				// The check runs on its own thread, and the result goes back through the handler
				// because the dialog must be created on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppVersion appVersion = UIHelper
								.checkVersionInfo(LoginActivity.this);
						//checkVersionInfo 检查版本信息   
						Message msg = handler.obtainMessage(UPDATA_VERSION);
						// A null result sends nothing, so no dialog appears.
						if (appVersion != null) {
							msg.obj = appVersion;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any screen that covers login, such as register or find-password, ends it, so coming back
		// needs a new launch.
		finish();
	}

	/**
	 * 登录
	 * 
	 * @param view
	 *            Login button was clicked.
	 */
	public void login(View view) {
		directLogin();
	}

	private void directLogin() {
		userName = usernameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		// Checks run in order: network, empty ID, ID format, empty password. The first failure
		// returns before any task starts; only a bad ID format gets the modal dialog, the rest
		// show toasts.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "身份证号为空", Toast.LENGTH_LONG).show();
			return;
		} else if (!IDCardValidator.isValidateIDCard(userName)) {
			isWait("身份证号有误");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码为空", Toast.LENGTH_LONG).show();
			return;
		}
		AppPatientApplication.getInstance().logInfo(userName);
		new GetTokenTask().execute();
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void quickRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 找回密码
	 * 
	 * @param view
	 */
	public void onClickFindPasswordBack(View view) {
		Intent intent = new Intent(this, FindBackPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void isWait(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (pd != null) {
							pd.dismiss();
						}
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	private void showUpdateDialog(final AppVersion ver, String className) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle("版本更新提示");
		builder.setMessage(ver.getNote());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only when external storage is mounted; otherwise a toast is
				// shown and the dialog closes.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downFile(ver);
				} else {
					Toast.makeText(LoginActivity.this, "SD卡不可用，请插入SD卡",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		builder.setNegativeButton("下次再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void downFile(AppVersion version) {  
		progressDialog = new ProgressDialog(LoginActivity.this);  
		progressDialog.setCancelable(false);    
        // Horizontal style with progress 0 lets downLoadFile advance the bar it is given; it
        // cannot be cancelled, so it stays until the service dismisses it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        progressDialog.setTitle("正在下载最新的版本");  
        progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");  
        progressDialog.setProgress(0);  
        progressDialog.show(); 
        updateInfoService.downLoadFile(version, progressDialog);
    }  

	class GetTokenTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pd != null) {
				pd.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return UIHelper.loginGetToken("RegisteredUser", userName, password);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Results 3 and 4 end the chain with a dialog, and 4 also clears the saved and typed
			// password; any other value goes on to load the user.
			if (result == 3) {
				isWait("连接超时，网络环境不好，不能登录");
				return;
			} else if (result == 4) {
				AppPatientApplication.getInstance().setPassword("");
				passwordEditText.setText("");
				isWait("身份证号或者密码错误");
				return;
			}
			new LoginSelbeTorServer().execute();
		}
	}
	
	
	
	/**
	 * 登录至WeHealth中心
	 */
	private class LoginSelbeTorServer extends AsyncTask<Void, Void, RegisteredUser> {
		/**
		 * Server orders for this login; null means the query failed or no token was available.
		 */
		OrderList orders;

		@Override
		protected RegisteredUser doInBackground(Void... params) {
			// A null user skips the order sync and is reported in onPostExecute.
			RegisteredUser registeredUser = UIHelper.login("RegisteredUser",
					userName, password);
			if (registeredUser == null) {
				registeredUser = null;
			} else {
				// When the user has exactly three preferred doctors, the stored preferred doctors
				// for that ID are reset to null.
				if (registeredUser.getPreferDocs() != null && registeredUser.getPreferDocs().size() == 3){
					HXPreferenceUtils.getInstance().setPreferDoctors(registeredUser.getIdCardNo(),null);
				}
				if (registeredUser.getIdCardNo() != null) {
					// The user name is stored first because the OrderDao on the next line is keyed
					// by the stored name.
					AppPatientApplication.getInstance().setUserName(
							registeredUser.getIdCardNo());
					orderDao = new OrderDao(LoginActivity.this, AppPatientApplication.getInstance()
							.getUserName());
					orders = getOpenOrders(registeredUser.getIdCardNo());
					// Four cases: server and local both non-empty merge. Server non-empty with
					// local empty saves all. Server empty deletes all local orders. Null leaves
					// local orders unchanged. Example: server {1,2}, local {2,3}: 1 is saved, 2 is
					// updated, 3 is deleted.
					if (orders != null && !orders.isEmpty()) {
						List<Order> os = orderDao.findOpenOrders();
						if (os != null && !os.isEmpty()) {
							List<Long> ids = new ArrayList<Long>();
							// the server's open orders are kept as the server holds them; local ones it no longer holds open go
							for (Order order : orders) {
								ids.add(order.getId());
								if (orderDao.findById(order.getId())) {
									orderDao.updateOrder(order);
								} else {
									orderDao.saveOrder(order);
								}
							}
							for (Order order : os) {
								if (!ids.contains(order.getId())) {
									orderDao.delOrderById(order.getId());
								}
							}
						} else {
							orderDao.saveOrderList(orders);
						}
					} else if (orders != null) {
						orderDao.delALLOrder();
					}
				}
			}
			return registeredUser;
		}

		@Override
		protected void onPostExecute(final RegisteredUser user) {
			// The spinner is dismissed here directly because this branch ends without isWait.
			if (user == null) {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(),
						"登录失败: 用户不存在或密码错误", Toast.LENGTH_LONG).show();
			} else {
				// The callbacks post UI work through runOnUiThread, so they are treated as running
				// off the main thread.
				EMChatManager.getInstance().login(user.getEasemobUserName(),
						user.getEasemobPassword(), new EMCallBack() {
							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess() {

								AppPatientApplication.currentUserNick = user
										.getName();
								AppPatientApplication.getInstance()
										.setRegisteredUser(user);
								// Network call made here in the callback, before navigation; a
								// failure only leaves the stored fee as it was.
								getServiceFee();
								// 更新当前用户的nickname
								boolean updatenick = EMChatManager.getInstance()
										.updateCurrentUserNick(
												AppPatientApplication.currentUserNick);
								if (!updatenick) {
									EMLog.e("LoginActivity",
											"update current user nick fail");
								}
								if (!LoginActivity.this.isFinishing()) {
									runOnUiThread(new Runnable() {
										public void run() {
											if (pd != null) {
												pd.dismiss();
											}
										}
									});
								}
								// 保存默认是否 记住密码
								boolean isRemembered = HXPreferenceUtils
										.getInstance()
										.isPasswordRemembered();
								// Credentials are stored only while the checkbox is set; the
								// stored password is the typed one.
								if (isRemembered) {
									AppPatientApplication.getInstance()
											.setUserName(user.getIdCardNo());
									AppPatientApplication.getInstance()
											.setPassword(password);
								}
								Intent intent = getIntent();
								className = intent.getStringExtra("classname");
								// Routing by the "classname" extra: empty goes to the main screen;
								// one containing "ChatWithDoctorActivity" opens the chat with the
								// userId and chatType extras (chatType defaults to 1). Any other
								// value navigates nowhere and leaves this screen open.
								if (TextUtils.isEmpty(className)) {
									startActivity(new Intent(
											LoginActivity.this,
											MainFunctionActivity.class));
									finish();
								} else {
									if (className.contains("ChatWithDoctorActivity")) {
										Intent intent1 = new Intent(
												LoginActivity.this,
												ChatWithDoctorActivity.class);
										userId = getIntent().getStringExtra(
												"userId");
										chatType = getIntent().getIntExtra(
												"chatType",
												1);
										intent1.putExtra("userId", userId);
										intent1.putExtra("chatType", chatType);
										startActivity(intent1);
										finish();
									}
								}
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, final String message) {
								// Only the spinner is dismissed and the chat error is shown; the
								// user can retry with the form as it is.
								runOnUiThread(new Runnable() {
									public void run() {
										if (pd != null) {
											pd.dismiss();
										}
										Toast.makeText(getApplicationContext(),
												"登录失败: " + message,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						});
			}
		}
	}
	
	/**
	 * Returns null when no token exists or the query throws, so the caller can tell a failure
	 * (keep local orders) from an empty list (delete them).
	 */
	private OrderList getOpenOrders(String idcardNo) {
		OrderList result;
		RestAdapter restAdapter = UIHelper.getRestAdapter();
		AuthToken authToken = UIHelper.getAuthToken("RegisteredUser");
		if (authToken == null) {
			result = null;
		} else {
			try {
				SelbeTorOrder selbeTorOrder = restAdapter
						.create(SelbeTorOrder.class);
				result = selbeTorOrder.query(
						"Bearer " + authToken.getAccess_token(), idcardNo,
						null, null, null, null, true, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Fetches the chatWithDoctorFee company setting and stores its value; any exception, including
	 * a null setting, is caught and the stored fee stays unchanged.
	 */
	private void getServiceFee(){
		RestAdapter adapter = UIHelper.getRestAdapter();
		AuthToken authToken = UIHelper.getAuthToken("RegisteredUser");
		if (authToken != null) {
			try {
				String chatWithDoctorFee = CompanySettingConstant.chatWithDoctorFee.name();
				SelbeTorCompanySet selbeTorCompanySet = adapter.create(SelbeTorCompanySet.class);
				CompanySetting comSetting =  selbeTorCompanySet.getByShortName("Bearer "+ authToken.getAccess_token(), chatWithDoctorFee);
				HXPreferenceUtils.getInstance().setAskDoctorFee(comSetting.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
