/*
 * Lets the user add a delivery address or edit one, and returns the result to the caller. If the
 * intent carries an OrderAddress under "address", the form is filled from it and a delete action
 * is shown; otherwise the form starts empty. Province and city come from a bottom popup with two
 * linked wheels filled from raw resources, and pressing OK copies their selected texts into the
 * form. Saving checks the fields, then runs a create or an update request on a background thread,
 * and delete runs the same way. Each request posts its ResultPassHelper to handler, which sets the
 * activity result and finishes when the name is "success".
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.model.Cityinfo;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CitycodeUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.ScrollerNumberPicker;
import com.selbetor.shared.datamodel.OrderAddress;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.ui.common.util.RegexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收货人信息修改
 */
public class ConsigneeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These codes name the handler's messages. DELETEADDRESS and UPDATADDRESS are also passed to
	 * setResult as result codes, while a successful create returns RESULT_OK.
	 */
	private final int DELETEADDRESS = 297;//删除
	private final int UPDATADDRESS = 298;//修改
	private final int SAVEADDRESS = 299;
	private TextView title, deleTV, phoneTV, personTV, addressTV, proviceTV,
			cityTV;
	private RelativeLayout addLayout;
	private Button btnSave, btn_cancle, btn_ok;
	private InputMethodManager imm;
	/**
	 * This is null while adding, and a new object replaces it when a create is sent. Whatever it
	 * holds is what goes back to the caller under "oa".
	 */
	private OrderAddress orderAddress;
	private CheckBox defAddCB;
	private View parent;
	private LoadingDialog loaDialog;
	private RegexUtil regexUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consignee_detail);
		// initView must run first, because initData writes into the views and attaches listeners
		// to them.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		deleTV = (TextView) findViewById(R.id.title_save);
		personTV = (TextView) findViewById(R.id.condetail_person);
		phoneTV = (TextView) findViewById(R.id.condetail_phone);
		addressTV = (TextView) findViewById(R.id.condetail_address);
		addLayout = (RelativeLayout) findViewById(R.id.condetail_addl);
		parent = findViewById(R.id.condetail_parent);
		proviceTV = (TextView) findViewById(R.id.condetail_province);
		cityTV = (TextView) findViewById(R.id.condetail_city);
		defAddCB = (CheckBox) findViewById(R.id.condetail_type_def);
		btnSave = (Button) findViewById(R.id.condetail_savabtn);

		// The listener only sets the box to the state it already has. The box's value is read
		// later, through isChecked, when saving.
		defAddCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				defAddCB.setChecked(isChecked);
			}
		});
	}

	private void initData() {

		loaDialog = new LoadingDialog(this);
		loaDialog.setCanceledOnTouchOutside(false);
		// The "address" extra picks the mode: if it is absent the screen adds an address, and if
		// it is present the screen edits that address and can delete it.
		orderAddress = (OrderAddress) getIntent().getSerializableExtra(
				"address");
		if (orderAddress == null) {
			title.setText("新增收货人地址");
			deleTV.setVisibility(View.GONE);
		} else {
			title.setText("编辑收货人地址");
			deleTV.setText("删除");
			deleTV.setVisibility(View.VISIBLE);
			personTV.setText(orderAddress.getName());
			phoneTV.setText(orderAddress.getCellPhone());
			proviceTV.setText(orderAddress.getProvince());
			cityTV.setText(orderAddress.getCity());
			addressTV.setText(orderAddress.getAddress());
			defAddCB.setChecked(orderAddress.isDef());
		}
		regexUtil = new RegexUtil();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		addLayout.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		deleTV.setOnClickListener(this);
		// getaddressinfo must run before initPopuWindow, because the wheels are filled from
		// province_list and city_map.
		getaddressinfo();
		initPopuWindow();
	}

	private PopupWindow popupWindow;
	private ScrollerNumberPicker provincePicker, cityPicker;

	private CitycodeUtil citycodeUtil;

	/**
	 * Each holds the last index its wheel settled on. The starting value of -1 means the first
	 * endSelect on any index counts as a change.
	 */
	private int tempProvinceIndex = -1, temCityIndex = -1;

	private void getaddressinfo() {
		citycodeUtil = CitycodeUtil.getSingleton();
		// This parses the provinces and a per-province city map from raw resources. Cities are
		// later looked up with a province code taken from getProvince_list_code() at the wheel
		// index.
		province_list = citycodeUtil.parseProvince(this, R.raw.province);
		city_map = citycodeUtil.getProvinceCitys(province_list, this,
				R.raw.cities);
	}

	@SuppressLint("InflateParams")
	private void initPopuWindow() {
		// 设置弹窗
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.bottom_double_wheel, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background drawable is set together with setFocusable(true) so that touching outside
		// the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);
		btn_cancle = (Button) contentView.findViewById(R.id.wheel_cancel);
		btn_ok = (Button) contentView.findViewById(R.id.wheel_ok);
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		provincePicker = (ScrollerNumberPicker) contentView
				.findViewById(R.id.wheel_province);
		cityPicker = (ScrollerNumberPicker) contentView
				.findViewById(R.id.wheel_city);
		// The wheels start on the first province and on the cities of the first province code.
		// setDefault(1) preselects the second city entry.
		provincePicker.setData(citycodeUtil.getProvince(province_list));
		provincePicker.setDefault(0);
		cityPicker.setData(citycodeUtil.getCity(city_map, citycodeUtil
				.getProvince_list_code().get(0)));
		cityPicker.setDefault(1);
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->" + id + "text----->" + text);
				if (text.equals("") || text == null)
					return;
				// Only a real change of province reloads the city wheel. For example, settling on
				// index 3 after 3 does nothing, but settling on 3 after 2 loads the cities for the
				// code at index 3. If the city wheel has no selected text, the reload is skipped,
				// yet tempProvinceIndex is still updated.
				if (tempProvinceIndex != id) {
					System.out.println("endselect");
					String selectedCity = cityPicker.getSelectedText();
					if (selectedCity == null || selectedCity.equals(""))
						return;
					cityPicker.setData(citycodeUtil.getCity(city_map,
							citycodeUtil.getProvince_list_code().get(id)));
					cityPicker.setDefault(1);
					int provinceCount = Integer.valueOf(provincePicker.getListSize());
					// When id is above the list size, the wheel is moved to its last entry. With
					// 34 entries and an id of 35, it moves to 33.
					if (id > provinceCount) {
						provincePicker.setDefault(provinceCount - 1);
					}
				}
				tempProvinceIndex = id;
			}
		});

		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				if (text.equals("") || text == null)
					return;
				// This listener only checks that a province is selected and moves an index above
				// the list size back to the last entry. It never reloads the province wheel.
				if (temCityIndex != id) {
					String selectedProvince = provincePicker.getSelectedText();
					if (selectedProvince == null || selectedProvince.equals(""))
						return;
					int cityCount = Integer.valueOf(cityPicker.getListSize());
					if (id > cityCount) {
						cityPicker.setDefault(cityCount - 1);
					}
				}
				temCityIndex = id;
			}
		});

	}

	public void back(View view) {
		finish();
	}

	/**
	 * Field initializers run before onCreate, so these lists are non-null before getaddressinfo
	 * replaces them.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_cancel:
			if (popupWindow != null)
				popupWindow.dismiss();
			break;
		// getCity_string returns {province, city}, so index 0 goes to the province view and index
		// 1 to the city view.
		case R.id.wheel_ok:
			if (popupWindow != null)
				popupWindow.dismiss();
			String[] pc = getCity_string();
			cityTV.setText(pc[1]);
			proviceTV.setText(pc[0]);
			break;
		// The title's save view acts as a delete button here. It is GONE in add mode, so
		// orderAddress is non-null when deleteNotice reads its id.
		case R.id.title_save: {
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
					this);
			dialog.setTitle("友情提示");
			dialog.setMessage("您确定删除该收货地址吗？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteNotice();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			break;
		}
		case R.id.condetail_addl:
			// Tapping the address row toggles the popup. The soft keyboard is hidden first so that
			// it does not cover the wheels.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (imm != null) {
					imm.hideSoftInputFromWindow(personTV.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(phoneTV.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(addressTV.getWindowToken(), 0);
				}
				popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.condetail_savabtn:
			String city, provice, phone, address, name;
			// Only the address text is trimmed. The checks run in this order: name, phone present,
			// phone format through RegexUtil, province, address present, then address at most 60
			// characters. The first failure shows a toast and breaks out of the switch without
			// sending a request.
			address = addressTV.getText().toString().trim();
			city = cityTV.getText().toString();
			provice = proviceTV.getText().toString();
			phone = phoneTV.getText().toString();
			name = personTV.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (!regexUtil.phone(phone)) {
				Toast.makeText(this, "手机号码格式不对，请输入正确的号码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the province is checked; the city is taken exactly as it is shown.
			if (TextUtils.isEmpty(provice)) {
				Toast.makeText(this, "请选择省市", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(this,"请输入详细的地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if (address.length() > 60) {
				Toast.makeText(this,
						"详细地址不能超过60字", Toast.LENGTH_SHORT).show();
				break;
			}
			// When editing, the object from the intent is changed in place and sent back. A new
			// address, or one whose create failed and so has no id yet, is created afresh with the
			// current user name as its userId.
			boolean create = false;
			if (orderAddress != null && orderAddress.getId() != null) {
				orderAddress.setAddress(address);
				orderAddress.setCity(city);
				orderAddress.setProvince(provice);
				orderAddress.setCellPhone(phone);
				orderAddress.setName(name);
				orderAddress.setDef(defAddCB.isChecked());
			} else {
				create = true;
				orderAddress = new OrderAddress();
				orderAddress.setAddress(address);
				orderAddress.setCity(city);
				orderAddress.setProvince(provice);
				orderAddress.setCellPhone(phone);
				orderAddress.setName(name);
				orderAddress.setUserId(AppPatientApplication.getInstance()
						.getUserName());
				orderAddress.setDef(defAddCB.isChecked());
			}
			// The dialog stays up until handler receives the reply, and touching outside it does
			// not close it, as set in initData.
			loaDialog.setLoadText("正在请求，请稍候...");
			loaDialog.show();
			// isCreate is a final copy so the Runnable can read it. It chooses both the request
			// and the message code.
			final boolean isCreate = create;
			// The network call runs off the main thread, and its result comes back to the main
			// thread through handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (isCreate) {
						ResultPassHelper rph = com.selbetor.chatui.utils.UIHelper
								.createOrderAddress(orderAddress);
						Message msg = handler.obtainMessage(SAVEADDRESS);
						msg.obj = rph;
						handler.sendMessage(msg);
					} else {
						ResultPassHelper rph = com.selbetor.chatui.utils.UIHelper
								.updateOrderAddress(orderAddress);
						Message msg = handler.obtainMessage(UPDATADDRESS);
						msg.obj = rph;
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * Sends a delete request for orderAddress's id on a background thread and reports the result
	 * through DELETEADDRESS. It is called from the positive button of the confirm dialog.
	 */
	private void deleteNotice() {
		loaDialog.setLoadText("正在请求，请稍候...");
		loaDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResultPassHelper rph = UIHelper.deleteUserAddress(orderAddress
						.getId());
				Message msg = handler.obtainMessage(DELETEADDRESS);
				msg.obj = rph;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// 处理请求结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResultPassHelper rph = null;
			switch (msg.what) {
			case DELETEADDRESS:
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();
				rph = (ResultPassHelper) msg.obj;
				if ("failed".equals(rph.getName())) {
					Toast.makeText(ConsigneeDetailActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				} else if ("success".equals(rph.getName())) {
					Intent data = new Intent();
					data.putExtra("oa", orderAddress);
					setResult(DELETEADDRESS, data);
					finish();
				}
				break;
			case UPDATADDRESS:
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();
				rph = (ResultPassHelper) msg.obj;
				if ("failed".equals(rph.getName())) {
					Toast.makeText(ConsigneeDetailActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				} else if ("success".equals(rph.getName())) {
					Intent data = new Intent();
					data.putExtra("oa", orderAddress);
					setResult(UPDATADDRESS, data);
					finish();
				}
				break;
			case SAVEADDRESS: {
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();
				rph = (ResultPassHelper) msg.obj;
				if ("failed".equals(rph.getName())) {
					Toast.makeText(ConsigneeDetailActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				} else if ("success".equals(rph.getName())) {
					// On a successful create, rph.getValue() holds the new id, so the caller
					// receives the address with its id set.
					orderAddress.setId(Long.valueOf(rph.getValue()));
					Intent data = new Intent();
					data.putExtra("oa", orderAddress);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
			}
		}
	};

	/**
	 * The order {province, city} is the one the wheel_ok case relies on.
	 */
	public String[] getCity_string() {
		String[] pc = new String[] { provincePicker.getSelectedText(),
				cityPicker.getSelectedText() };
		return pc;

	}
}
