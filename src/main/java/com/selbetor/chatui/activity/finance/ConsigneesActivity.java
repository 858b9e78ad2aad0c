/*
 * Lists the user's delivery addresses and returns either a chosen address or the changed list to
 * the caller. On start it fetches the list for the current user name on a background thread and
 * passes it to handler, which fills ConsigneeAdapter. Adding and editing go through
 * ConsigneeDetailActivity, and onActivityResult merges the "oa" it returns into orderAddresses.
 * Leaving the screen returns RESULT_OK with "onItem" set to false and the list under "oas", while
 * tapping a row returns "onItem" set to true with that row's address.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.ConsigneeAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.OrderAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货人信息 界面
 */
public class ConsigneesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * This is the code the fetch thread sends to handler.
	 */
	public final int MSG_ORDERADDRESS = 285;
	private TextView title;
	private ImageView addIMG;

	/**
	 * These are the request codes used with ConsigneeDetailActivity. A NEW_ORDERADDRESS result
	 * adds an entry, and an EDIT_ORDERADDRESS result deletes or replaces one.
	 */
	public static int EDIT_ORDERADDRESS = 0x118;
	public static int NEW_ORDERADDRESS = 0x119;

	private LoadingDialog loaDialog;
	private List<OrderAddress> orderAddresses;
	private ListView listView;
	private ConsigneeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consignee);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		addIMG = (ImageView) findViewById(R.id.consignee_add);
		listView = (ListView) findViewById(R.id.consignee_listview);
	}

	private void initData() {
		title.setText("收货人信息");
		addIMG.setOnClickListener(this);

		// The list passed in under "oas" is replaced when the fetch result arrives in handler.
		orderAddresses = (List<OrderAddress>) getIntent().getSerializableExtra(
				"oas");
		loaDialog = new LoadingDialog(this);
		loaDialog.setCanceledOnTouchOutside(false);

		adapter = new ConsigneeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getOrderAddress();
	}

	/**
	 * This returns the same result as onBackPressed, so the caller tells a plain exit from a pick
	 * by the "onItem" flag.
	 */
	public void back(View view) {
		Intent data = new Intent();
		data.putExtra("onItem", false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("oas", (Serializable) orderAddresses);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	};

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("onItem", false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("oas", (Serializable) orderAddresses);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 新增收货人
		case R.id.consignee_add:
			Intent intent = new Intent(this, ConsigneeDetailActivity.class);
			startActivityForResult(intent, NEW_ORDERADDRESS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new address is appended whatever the resultCode is, as long as data is present;
		// backing out of the detail screen gives null data.
		if (requestCode == NEW_ORDERADDRESS) {
			if (data == null)
				return;
			OrderAddress oa = (OrderAddress) data.getSerializableExtra("oa");
			// A failed fetch leaves no list to add to.
			if (orderAddresses == null)
				orderAddresses = new ArrayList<OrderAddress>();
			orderAddresses.add(oa);
			adapter.setOAS(orderAddresses);
		}
		if (requestCode == EDIT_ORDERADDRESS) {

			// 297 and 298 are the DELETEADDRESS and UPDATADDRESS codes that
			// ConsigneeDetailActivity passes to setResult.
			if (resultCode == 297) {
				if (data == null)
					return;
				OrderAddress oa = (OrderAddress) data.getSerializableExtra("oa");
				OrderAddress oaup = null;
				// Entries are matched by id, not by object identity. If several entries match, the
				// last one is the one removed.
				for (OrderAddress orderAddress : orderAddresses) {
					if (oa.getId().equals(orderAddress.getId())) {
						oaup = orderAddress;
					}
				}
				boolean b = orderAddresses.remove(oaup);
				System.out.println("更新结果" + b);
				adapter.setOAS(orderAddresses);
				adapter.notifyDataSetChanged();
			}
			if (resultCode == 298) {
				if (data == null)
					return;
				List<OrderAddress> oas = new ArrayList<OrderAddress>();
				OrderAddress oa = (OrderAddress) data.getSerializableExtra("oa");
				// When the edited address is now the default, every other entry gets
				// setDef(false). For example, with A as the default and B saved as the new
				// default, the list becomes A not default and B default.
				if (oa.isDef()) {
					for (OrderAddress orderAddress : orderAddresses) {
						if (oa.getId().equals(orderAddress.getId())) {
							oas.add(oa);
						} else {
							orderAddress.setDef(false);
							oas.add(orderAddress);
						}
					}
				} else {
					for (OrderAddress orderAddress : orderAddresses) {
						if (oa.getId().equals(orderAddress.getId())) {
							oas.add(oa);
						} else {
							oas.add(orderAddress);
						}
					}
				}
				// The new list keeps the original order and holds the returned object in place of
				// the old entry.
				this.orderAddresses = oas;
				adapter.setOAS(oas);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/* -----------------------收货人item点击事件------------------- */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a row ends the screen at once with that address, and the list is not returned on
		// this path.
		OrderAddress oa = (OrderAddress) parent.getItemAtPosition(position);
		Intent data = new Intent();
		data.putExtra("onItem", true);
		data.putExtra("oa", oa);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 获取收货人信息
	 */
	private void getOrderAddress() {

		loaDialog.setLoadText("正在获取数据...");
		loaDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// This runs on a worker thread, and the handler handles a null result.
				List<OrderAddress> oas = UIHelper.getUserAddresses(AppPatientApplication
						.getInstance().getUserName());
				Message msg = handler.obtainMessage(MSG_ORDERADDRESS);
				msg.obj = oas;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// 处理获取数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_ORDERADDRESS:
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();
				// The fetched list replaces any list from the intent, even when it is null. For a
				// null or empty list, a toast is shown and the adapter is left unchanged.
				orderAddresses = (List<OrderAddress>) msg.obj;
				if (orderAddresses == null || orderAddresses.isEmpty()) {
					Toast.makeText(ConsigneesActivity.this, "您还未添加收货人地址",
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.setOAS(orderAddresses);
				}
				break;
			}
		}
	};
}
