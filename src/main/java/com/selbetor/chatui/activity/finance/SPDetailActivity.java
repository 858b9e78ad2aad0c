/*
 * Builds the order screen for buying one service package: the package, the device flag and the
 * item names come from the launching Intent, and the price and item text are rendered from them.
 * The user's addresses are fetched on a worker thread and posted to the Handler, and the address
 * picker can later replace that choice through onActivityResult. Both paths pick defOA with the
 * same rule. The buy button checks defOA, the package and the agreement box before BuySPAsyncTask
 * submits a UserServicePackage and closes the screen on success.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.set.AboutActivity;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.OrderAddress;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ServicePackage;
import com.selbetor.shared.datamodel.UserServicePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务套餐 填写订单详情页
 * 
 */
public class SPDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both address layouts launch the picker with this code, and onActivityResult reacts only to
	 * it.
	 */
	private final int EDIT_CONSIGNEE_REQUESTCODE = 100;
	private TextView title; // 顶部标题

	/**
	 * nulLayout (add an address) and defLayout (show the chosen address) are always toggled
	 * opposite each other.
	 */
	private RelativeLayout defLayout, invoiceLayout, nulLayout; // 根据是否
																// 填写过地址确定显示哪个布局
	private TextView consigAddress, consigName, consigPhone; // 收件人信息，姓名，地址，电话
	private TextView spName, spDetailName; // 服务套餐名称
	private Button saveBtn; // 购买按钮
	private List<OrderAddress> orderAdds;
	/**
	 * Null means no address is chosen, which blocks the buy button. It is read again on the
	 * AsyncTask worker thread in doInBackground.
	 */
	private OrderAddress defOA; // 默认收件人地址
	private LoadingDialog loaDialog;

	private TextView sumPrice, totalPrice; // 总计费用，实际支付费用

	private final int MSG_ORDERADDRESS = 600; // 订单地址查询结果
	private TextView agreeTV;
	private CheckBox agreeCB;

	/**
	 * Selects the marked price (true) or the renew price (false) for display, and is sent as
	 * deviceIncluded when buying.
	 */
	private boolean isHaveDevice; // 购买时是否带设备
	private ArrayList<String> itemNames; // 要展示服务套餐购买内容
	private ServicePackage sp; // 购买的服务套餐包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_detail);

		// The dialog must exist before initData runs, because initData calls getOrderAddress,
		// which shows it.
		loaDialog = new LoadingDialog(this);
		loaDialog.setCancelable(false);

		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		consigAddress = (TextView) findViewById(R.id.spdetail_order_address);
		consigName = (TextView) findViewById(R.id.spdetail_order_persons);
		consigPhone = (TextView) findViewById(R.id.spdetail_order_phone);

		spName = (TextView) findViewById(R.id.spdetail_order_name);
		spDetailName = (TextView) findViewById(R.id.spdetail_order_detail);
		agreeTV = (TextView) findViewById(R.id.spdetail_buy_agreement);
		sumPrice = (TextView) findViewById(R.id.spdetail_sp_price);
		totalPrice = (TextView) findViewById(R.id.spdetail_buyprice);// 合计金额即支付金额

		nulLayout = (RelativeLayout) findViewById(R.id.spdetail_add_address);
		defLayout = (RelativeLayout) findViewById(R.id.spdetail_address);
		invoiceLayout = (RelativeLayout) findViewById(R.id.spdetail_invoicelayout);

		agreeCB = (CheckBox) findViewById(R.id.spdetail_agree_switch);
		saveBtn = (Button) findViewById(R.id.spdetail_buybtn);
		saveBtn.setOnClickListener(this);
		nulLayout.setOnClickListener(this);
		defLayout.setOnClickListener(this);
		invoiceLayout.setOnClickListener(this);
		agreeTV.setOnClickListener(this);
		agreeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				agreeCB.setChecked(isChecked);
			}
		});
	}

	private void initData() {
		title.setText("填写订单");

		Intent intent = getIntent();
		// initData dereferences sp and itemNames without checks, so the launcher must supply the
		// "sp" and "itemName" extras.
		isHaveDevice = intent.getBooleanExtra("device", false);
		sp = (ServicePackage) intent.getSerializableExtra("sp");
		itemNames = intent.getStringArrayListExtra("itemName");

		String source;
		if (isHaveDevice) {
			source = "<font color='#77D8C7'>(含心电仪器硬件)</font>";
			// With a device, sum and total both show the marked price; without one, both show the
			// renew price, so the two figures are always equal.
			sumPrice.setText(String.valueOf("￥" + sp.getMarkedPrice()));
			totalPrice.setText(String.valueOf("￥" + sp.getMarkedPrice()));
		} else {
			source = "<font color='#77D8C7'>(不含心电仪器硬件)</font>";
			sumPrice.setText(String.valueOf("￥" + sp.getRenewPrice()));
			totalPrice.setText(String.valueOf("￥" + sp.getRenewPrice()));
		}
		spName.setText(sp.getName());
		String in = "";
		// Each name gets a trailing space, so ["A","B"] becomes "A B ". The coloured HTML suffix
		// is appended and rendered by Html.fromHtml.
		for (int i = 0; i < itemNames.size(); i++) {
			in += itemNames.get(i) + " ";
		}
		spDetailName.setText(Html.fromHtml(in + source));

		// 查询订单地址
		getOrderAddress();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.spdetail_buybtn:
			// 1.检查服务套餐包是否存在
			if (sp == null) {
				Toast.makeText(this, "请您重新选择服务套餐", Toast.LENGTH_LONG).show();
			} else if (defOA == null) {
				Toast.makeText(this, "请您添加收货人地址", Toast.LENGTH_LONG).show();
			} else if (!agreeCB.isChecked()) {
				Toast.makeText(this, "请您阅读并同意购买协议", Toast.LENGTH_LONG).show();
			}
			// 2.开始购买
			else {
				// An AsyncTask instance runs once, so each tap creates a new task.
				new BuySPAsyncTask().execute(sp);
			}
			break;
		case R.id.spdetail_add_address:
			Intent intent = new Intent(this, ConsigneesActivity.class);
			startActivityForResult(intent, EDIT_CONSIGNEE_REQUESTCODE);
			break;
		// This shares the picker and request code with the add-address layout, so both return
		// through the same onActivityResult branch.
		case R.id.spdetail_address:
			Intent intent1 = new Intent(this, ConsigneesActivity.class);
			startActivityForResult(intent1, EDIT_CONSIGNEE_REQUESTCODE);
			break;
		case R.id.spdetail_invoicelayout:
			Intent intent2 = new Intent(this, InvoiceActivity.class);
			startActivity(intent2);
			break;
		case R.id.spdetail_buy_agreement:
			// AboutActivity receives "service" as its "title" extra.
			Intent intent3 = new Intent(this, AboutActivity.class);
			intent3.putExtra("title", "service");
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == EDIT_CONSIGNEE_REQUESTCODE) {
			// With no result data, for example when the picker is left with Back, the addresses
			// are reloaded from the server.
			if (data == null) {
				getOrderAddress();
			} else {
				// "onItem" true means the picker returned one tapped address under "oa". Otherwise
				// the whole list comes back under "oas".
				boolean item = data.getBooleanExtra("onItem", false);
				if (item) {
					defOA = (OrderAddress) data.getSerializableExtra("oa");
					String address = defOA.getProvince() + defOA.getCity()
							+ defOA.getAddress();
					consigAddress.setText("收货地址：" + address);
					consigName.setText("收货人：" + defOA.getName());
					consigPhone.setText(defOA.getCellPhone());

					nulLayout.setVisibility(View.GONE);// 如果有地址则需要隐藏添加按钮

					defLayout.setVisibility(View.VISIBLE);
				} else {
					orderAdds = (List<OrderAddress>) data.getExtras()
							.getSerializable("oas");
					if (orderAdds == null || orderAdds.isEmpty()) {
						defOA = null;
						nulLayout.setVisibility(View.VISIBLE);
						defLayout.setVisibility(View.GONE);
						return;
					}
					nulLayout.setVisibility(View.GONE);// 如果有地址则需要隐藏添加按钮

					defLayout.setVisibility(View.VISIBLE);
					// The last address flagged as default wins. If none is flagged, the earlier
					// address stays while the list still holds it, else the first entry is taken.
					OrderAddress earlier = defOA;
					defOA = null;
					for (OrderAddress oa : orderAdds) {
						if (oa.isDef() || (defOA == null && earlier != null && oa.getId().equals(earlier.getId()))) {
							defOA = oa;
						}
					}
					if (defOA == null) {
						defOA = orderAdds.get(0);
					}
					consigAddress.setText("收货地址：" + defOA.getProvince()
							+ defOA.getCity() + defOA.getAddress());
					consigName.setText("收货人：" + defOA.getName());
					consigPhone.setText(defOA.getCellPhone());
				}
			}
		}
	}

	/**
	 * 获取地址
	 */
	private void getOrderAddress() {
		// The dialog is shown here and dismissed in the Handler when the result arrives.
		loaDialog.setLoadText("正在获取数据...");
		loaDialog.show();
		// The lookup runs off the main thread, and the list is posted to handler so the views are
		// changed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<OrderAddress> oas = UIHelper
						.getUserAddresses(AppPatientApplication.getInstance()
								.getUserName());
				Message msg = handler.obtainMessage(MSG_ORDERADDRESS);
				msg.obj = oas;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ORDERADDRESS:
				if (loaDialog != null) {
					loaDialog.dismiss();
				}
				List<OrderAddress> oas = (List<OrderAddress>) msg.obj;
				// orderAdds is replaced by the latest server list, which is null if the lookup
				// failed.
				orderAdds = oas;
				// An empty or failed lookup shows the add-address layout and clears defOA.
				if (oas == null || oas.isEmpty()) {
					defOA = null;
					nulLayout.setVisibility(View.VISIBLE);
					defLayout.setVisibility(View.GONE);
					return;
				}
				nulLayout.setVisibility(View.GONE);// 如果有地址则需要隐藏添加按钮
				defLayout.setVisibility(View.VISIBLE);
				// Same selection rule as in onActivityResult: the last default-flagged address
				// wins, then the earlier choice if its id is still listed, then the first entry.
				OrderAddress earlier = defOA;
				defOA = null;
				for (OrderAddress oa : orderAdds) {
					if (oa.isDef() || (defOA == null && earlier != null && oa.getId().equals(earlier.getId()))) {
						defOA = oa;
					}
				}
				if (defOA == null) {
					defOA = orderAdds.get(0);
				}
				consigAddress.setText("收货地址：" + defOA.getProvince()
						+ defOA.getCity() + defOA.getAddress());
				consigName.setText("收货人：" + defOA.getName());
				consigPhone.setText(defOA.getCellPhone());
				break;
			}
		}
	};

	class BuySPAsyncTask extends
			AsyncTask<ServicePackage, Void, ResultPassHelper> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loaDialog != null) {
				loaDialog.setLoadText("正在购买，请稍候...");
				loaDialog.show();
			}
		}

		@Override
		protected ResultPassHelper doInBackground(ServicePackage... params) {
			UserServicePackage usp = new UserServicePackage();
			// onClick only starts this task when defOA is non-null, but defOA is checked again
			// because it is read on this worker thread.
			if (defOA != null) {
				usp.setAddressId(defOA.getId());
			}
			usp.setPackageId(params[0].getPackageId());
			usp.setForUserId(AppPatientApplication.getInstance().getUserName());
			usp.setDeviceIncluded(isHaveDevice);
			// The result's name carries the status and its value carries the failure reason shown
			// in the toast.
			ResultPassHelper rph = UIHelper.buyServicePackage(usp);
			return rph;
		}

		@Override
		protected void onPostExecute(ResultPassHelper result) {
			super.onPostExecute(result);
			if (loaDialog != null) {
				loaDialog.dismiss();
			}
			// A null result gets the plain failure toast and the screen stays open.
			if (result == null) {
				Toast.makeText(SPDetailActivity.this, "购买失败", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Only the name "success" finishes the activity. The constant-first equals also
			// handles a null name.
			if ("success".equals(result.getName())) {
				Toast.makeText(SPDetailActivity.this, "购买成功，请查看系统消息",
						Toast.LENGTH_SHORT).show();
				SPDetailActivity.this.finish();
			} else {
				Toast.makeText(SPDetailActivity.this,
						"购买失败，原因：" + result.getValue(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void back(View view) {
		finish();
	}

}
