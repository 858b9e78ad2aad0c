/*
 * Runs the account top-up screen: it shows the user's balance, lets the user pick one of three
 * payment channels (WeChat, UnionPay, Alipay) and enter an amount, and refreshes the balance after
 * a successful payment. Network work runs on short-lived threads. These threads post their
 * results, keyed by the int message codes, to a Handler that updates the views and launches the
 * payment SDKs. Each channel first reads a server-side enable switch, then asks the server for
 * order data with the amount multiplied by 100, and hands that data to the matching SDK. Results
 * come back by three routes: onActivityResult for the UnionPay plugin, onResp through the IWXAPI
 * for WeChat, and the ALIPAY_RESULT message for Alipay; each success path calls getMyBalance.
 */
package com.selbetor.chatui.patient.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.finance.PaySpecificationActivity;
import com.selbetor.chatui.activity.finance.RechargeRecordActivity;
import com.selbetor.chatui.model.PayResult;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.CompanySetting;
import com.selbetor.shared.datamodel.CompanySettingConstant;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 * 
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = "WXPayEntryActivity";

	// 微信开放平台的应用 ID
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

	/**
	 * The Handler is created in a field initializer, so it is bound to the looper of the thread
	 * that builds the activity, which is the main thread. Worker threads only send it messages, so
	 * all view updates, toasts and dialogs happen on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Every case that answers an order request first dismisses mLoadingDialog, which the
		// getSerival methods show. GET_BALANCE does not, because getMyBalance shows no dialog.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_BALANCE:
				// msg.obj carries the boxed double from getBalance(). A balance of 0 or less, such
				// as 0.0, also shows the top-up reminder.
				double ban = (Double) msg.obj;
				balanceText.setText(String.valueOf(ban));
				balanceText.setEnabled(false);
				if (ban <= 0) {
					Toast.makeText(WXPayEntryActivity.this, "目前您的账户余额不足，请充值", Toast.LENGTH_LONG).show();
				}
				break;
			case UNIONPAY_TN:
				Log.e(LOG_TAG, " " + msg.obj);
				// 关闭 加载圈
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// A null or empty tn means the server gave no usable transaction number, so the
				// plugin is not started.
				if (msg.obj == null || ((String) msg.obj).length() == 0) {
					isWait("网络连接失败,请重试!");
				} else {
					String tn = (String) msg.obj;
					doStartUnionPayPlugin(WXPayEntryActivity.this, tn, mMode); // 获得tn 银联支付启动入口
				}
				break;
			case WXPAY_ID:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				ResultPassHelper wxpHelper = (ResultPassHelper) msg.obj;
				doStartWeiXin(wxpHelper);
				break;
			// This case only closes the dialog. The worker sends it right before payV2 blocks that
			// thread while the Alipay screen is up.
			case ALIPAY_ID:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case ALIPAY_RESULT:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The balance is reloaded from the server rather than taken from the SDK
					// result.
					getMyBalance();
					Toast.makeText(WXPayEntryActivity.this, "正在提交，请稍候...", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值均视为支付失败
					Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case PAY_SWITCH:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// Carries the maintenance notice posted when a channel's enable switch is off.
				String notice = (String) msg.obj;
				if (!TextUtils.isEmpty(notice)) {
					isWait(notice);
				}
				break;
			case NET_WORK_FAILED:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(WXPayEntryActivity.this, "请求失败，请稍候重试", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	/**
	 * Message codes for handler. They only need to be distinct, and as final ints with constant
	 * values they can serve as switch labels.
	 */
	public final int NET_WORK_FAILED = 3;
	public final int UNIONPAY_TN = 2;
	public final int GET_BALANCE = 1;
	public final int WXPAY_ID = 5;
	public final int ALIPAY_ID = 6;
	public final int ALIPAY_RESULT = 7;
	public final int PAY_SWITCH = 10;
	/**
	 * Each getSerival method replaces this dialog with a new one, and the handler case that
	 * answers that request closes it.
	 */
	private ProgressDialog mLoadingDialog = null;
	private TextView balanceText; // 余额 文字
	private EditText moneyNum; // 充值金额
	private Button chargeBtn, chaRecBtn, payBtn;
	private RadioButton weixinPayRB, unionPayRB, aliPayRB;
	private final String mMode = "00"; // 运行环境
	/**
	 * Written by whichever order thread ran last, and holds the enable switch that thread fetched.
	 */
	private CompanySetting comSet;

	public static final String LOG_TAG = "PayDemo";
	// 银联支付控件的调用结果返回码：
	// -1：插件没有安装，需要安装
	// 2：插件需要升级

	public static final int PLUGIN_VALID = 0;
	/**
	 * Return codes from UPPayAssistEx.startPay, checked in doStartUnionPayPlugin.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private IWXAPI wxAPI;

	// 启动 银联支付插件
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// mode 参数含义
		// “00” – 银联正式环境
		// “01” – 银联测试环境，该环境中不发生真实交易
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);

		// When the plugin is missing (-1) or too old (2), payment did not start, so the user is
		// asked whether to install it. Any other code goes straight to the log line.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			// 需要重新安装控件
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// The confirming label calls installUPPayPlugin before closing the dialog.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(WXPayEntryActivity.this);
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		Log.e(LOG_TAG, "" + ret);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxAPI = WXAPIFactory.createWXAPI(this, APP_ID);
		// Lets the WeChat SDK inspect the launching intent. When the activity is started by WeChat
		// with a payment result, this dispatches to onResp.
		wxAPI.handleIntent(getIntent(), this);
		// 初始化 页面数据
		initView();
		// initView must run first because initData writes to balanceText.
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText("我的账户");
		balanceText = (TextView) findViewById(R.id.text_balance);
		moneyNum = (EditText) findViewById(R.id.purchase_money_num);
		chargeBtn = (Button) findViewById(R.id.balance_charge_now);
		chaRecBtn = (Button) findViewById(R.id.balance_charge_record);
		payBtn = (Button) findViewById(R.id.balance_pay_detail);
		weixinPayRB = (RadioButton) findViewById(R.id.balance_weixin_pay);
		aliPayRB = (RadioButton) findViewById(R.id.balance_ali_pay);
		unionPayRB = (RadioButton) findViewById(R.id.balance_union_pay);
		payBtn.setOnClickListener(this);
		chaRecBtn.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
		unionPayRB.setOnClickListener(this);
		aliPayRB.setOnClickListener(this);
		weixinPayRB.setOnClickListener(this);
	}

	private void initData() {
		// Online, the balance is fetched from the server. Offline, the cached RegisteredUser
		// balance is shown instead, and with no cached user the field keeps its layout text.
		if (CommonUtils.isNetWorkConnected(this)) {
			getMyBalance();
		} else {
			RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
			if (user != null) {
				balanceText.setText(String.valueOf(user.getBalance()));
				balanceText.setEnabled(false);
			}
		}
	}

	/**
	 * 获得 我的 余额
	 */
	private void getMyBalance() {
		// Runs the blocking lookup off the main thread. It uses the cached user's id card number,
		// or the application's user name when no user is cached. If the lookup yields null,
		// nothing is posted and the old balance stays.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
				String idCardNo = null;
				if (user == null) {
					idCardNo = AppPatientApplication.getInstance().getUserName();
				} else {
					idCardNo = user.getIdCardNo();
				}
				RegisteredUser newUser = UIHelper.getRegisteredUser(idCardNo);
				if (newUser != null) {
					Message msg = handler.obtainMessage(GET_BALANCE);
					msg.obj = newUser.getBalance();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent means the plugin returned nothing to read, so no toast is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		/**
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		// A value other than success, fail or cancel leaves msg as the empty string.
		if (payResult.equalsIgnoreCase("success")) {
			getMyBalance();
			Toast.makeText(this, "正在提交，请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The radio buttons are handled as plain click targets, and each case unchecks the other
		// two itself, so at most one stays checked.
		case R.id.balance_union_pay:
			unionPayRB.setChecked(true);
			aliPayRB.setChecked(false);
			weixinPayRB.setChecked(false);
			break;
		case R.id.balance_weixin_pay:
			weixinPayRB.setChecked(true);
			aliPayRB.setChecked(false);
			unionPayRB.setChecked(false);
			// 判断微信支付
			if (!wxAPI.isWXAppInstalled()) {
				weixinPayRB.setChecked(false);
				isWait("您的手机没有安装微信");
			} else if (!wxAPI.isWXAppSupportAPI()) {
				weixinPayRB.setChecked(false);
				isWait("微信版本太低，不能支持微信支付");
			} else {
				// 将该app注册到微信
				wxAPI.registerApp(APP_ID);
			}
			break;
		case R.id.balance_ali_pay:
			aliPayRB.setChecked(true);
			weixinPayRB.setChecked(false);
			unionPayRB.setChecked(false);
			break;
		case R.id.balance_charge_now: // 现在 充值
			// Checks run in order: network first, then a cached user with an id card number, then
			// the amount. For example, an empty entry is rejected as empty, "000" as zero and
			// "100000" (6 characters) as too large, while "99999" passes.
			String money = moneyNum.getText().toString().trim();

			if (!CommonUtils.isNetWorkConnected(this)) { // 网络不可用
				UIHelper.showToast(this, "网络不可用", 2);
				return;
			}
			RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
			if (user == null || user.getIdCardNo() == null) {
				Toast.makeText(this, "请完善个人信息(身份证号)", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(money)) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_LONG).show();
				return;
			} else if (money.matches("0+")) {
				Toast.makeText(this, "充值金额请大于零", Toast.LENGTH_LONG).show();
				return;
			} else if (money.toCharArray().length >= 6) { // 超过5位
				isWait("输入的金额太大，为了确保安全，请分多次充值");
				return;
			}
			// Integer.valueOf turns the checked text into whole units, and each getSerival method
			// multiplies it by 100, so "25" is sent as 2500.
			if (weixinPayRB.isChecked()) { // 微信支付
				getSerivalWXPay(user.getIdCardNo(), Integer.valueOf(money));
			} else if (unionPayRB.isChecked()) { // 银联支付
				getSerivalUnionPay(user.getIdCardNo(), Integer.valueOf(money));
			} else if (aliPayRB.isChecked()) {// 支付宝支付
				getSerivalAliPay(user.getIdCardNo(), Integer.valueOf(money));
			} else {
				isWait("请选择支付方式");
			}
			break;
		case R.id.balance_charge_record: // 充值记录
			Intent recIntent = new Intent(this, RechargeRecordActivity.class);
			startActivity(recIntent);
			break;
		case R.id.balance_pay_detail: // 消费明细
			Intent payIntent = new Intent(this, PaySpecificationActivity.class);
			startActivity(payIntent);
			break;
		}
	}

	// 根据服务器返回的订单信息启动微信支付
	protected void doStartWeiXin(ResultPassHelper wxpHelper) {
		// Returns quietly for a missing helper or the server's error marker.
		if (wxpHelper == null || "error_occur".equals(wxpHelper.getName())) {
			return;
		}
		try {
			// The helper's value holds the server's JSON order. Every listed key must be present,
			// or getString throws and no request is sent.
			JSONObject json = new JSONObject(wxpHelper.getValue());
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			req.extData = "app data"; // optional
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
			wxAPI.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得 银联 流水号
	 */
	private void getSerivalUnionPay(final String idCard, final int amount) {
		mLoadingDialog = ProgressDialog.show(this, "", "正在创建订单, 请稍候...", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The channel is blocked only when a setting exists and its value is not
					// "true". A null setting lets the order go ahead.
					comSet = UIHelper.getPaySetting(CompanySettingConstant.chinapayEnable.name());
					if (comSet != null && !"true".equals(comSet.getValue())) {
						Message msg = handler.obtainMessage(PAY_SWITCH);
						msg.obj = "由于系统维护暂不支持银联支付，请选择其它方式进行充值";
						handler.sendMessage(msg);
					} else {
						// On success the server returns a name, stored through setReChargeTn, and
						// a value, which is the transaction number passed to the plugin.
						ResultPassHelper rph = UIHelper.rechargeGetTN(idCard, amount * 100);
						if (rph == null) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if (rph.getName().equals("Error")) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if (rph.getName() == null) {
							return;
						} else if (rph.getValue() != null) {
							// 充值进行中
							HXPreferenceUtils.getInstance().setReChargeTn(rph.getName());
							String tn = rph.getValue();
							Message msg = handler.obtainMessage(UNIONPAY_TN);
							msg.obj = tn;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends with NET_WORK_FAILED, which also closes the loading
					// dialog.
					handler.sendEmptyMessage(NET_WORK_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 获得 微信 流水号
	 */
	private void getSerivalWXPay(final String idCard, final int amount) {
		mLoadingDialog = ProgressDialog.show(this, "", "正在创建订单, 请稍候...", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					comSet = UIHelper.getPaySetting(CompanySettingConstant.wepayEnable.name());
					if (comSet != null && !"true".equals(comSet.getValue())) {
						Message msg = handler.obtainMessage(PAY_SWITCH);
						msg.obj = "由于系统维护暂不支持微信支付，请选择其它方式进行充值";
						handler.sendMessage(msg);
					} else {
						// The WeChat order counts only when the name is "success". The whole
						// helper is posted so that doStartWeiXin can read its JSON value.
						ResultPassHelper rph = UIHelper.rechargeWXPay(idCard, amount * 100);
						if (rph == null) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if ("error_occur".equals(rph.getName())) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if ("success".equals(rph.getName())) {
							Message msg = handler.obtainMessage(WXPAY_ID);
							msg.obj = rph;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NET_WORK_FAILED);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_WORK_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 获得 支付宝 流水号
	 */
	private void getSerivalAliPay(final String idCard, final int amount) {
		mLoadingDialog = ProgressDialog.show(this, "", "正在创建订单, 请稍候...", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					comSet = UIHelper.getPaySetting(CompanySettingConstant.alipayEnable.name());
					if (comSet != null && !"true".equals(comSet.getValue())) {
						Message msg = handler.obtainMessage(PAY_SWITCH);
						msg.obj = "由于系统维护暂不支持支付宝支付，请选择其它方式进行充值";
						handler.sendMessage(msg);
					} else {
						ResultPassHelper rph = UIHelper.rechargeAliPay(idCard, amount * 100);
						if (rph == null) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if ("error_occur".equals(rph.getName())) {
							handler.sendEmptyMessage(NET_WORK_FAILED);
							return;
						} else if ("success".equals(rph.getName())) {
							handler.sendEmptyMessage(ALIPAY_ID);
							// 唤起支付宝支付
							PayTask alipay = new PayTask(WXPayEntryActivity.this);
							// payV2 blocks this worker until the Alipay flow finishes, so it runs
							// here and not on the main thread. Its result map goes back through
							// ALIPAY_RESULT.
							Map<String, String> alipayResult = alipay.payV2(rph.getValue(), true);
							Message msg = handler.obtainMessage(ALIPAY_RESULT);
							msg.obj = alipayResult;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NET_WORK_FAILED);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_WORK_FAILED);
				}
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Shows a modal notice that can only be closed with OK. When falg is true, the amount field is
	 * cleared on closing.
	 */
	public void isChargeWait(String message, final boolean falg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (falg) {
					moneyNum.setText("");
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent. handleIntent then routes a
		// WeChat payment result that arrives while the activity already exists to onResp.
		setIntent(intent);
		wxAPI.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored; only responses are handled here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5：微信支付的回调类型
		if (resp.getType() == 5) {
			String wxRechargeResult = null;
			// errCode is mapped to a message, and only 0 counts as success. A success refreshes
			// the balance instead of showing the mapped text.
			switch (resp.errCode) {
			case 0:
				wxRechargeResult = "支付成功";
				break;
			case -1:
				wxRechargeResult = "支付失败，原因：一般错误";
				break;
			case -2:
				wxRechargeResult = "用户取消";
				break;
			case -3:
				wxRechargeResult = "发送失败";
				break;
			case -4:
				wxRechargeResult = "认证被否决";
				break;
			case -5:
				wxRechargeResult = "不支持错误";
				break;
			default:
				break;
			}
			if ("支付成功".equals(wxRechargeResult)) {
				getMyBalance();
				Toast.makeText(this, "正在提交，请稍候...", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, wxRechargeResult, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
