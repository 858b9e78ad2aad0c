/*
 * Shows the service package list: a background task fetches every package and then each package's
 * items into a map keyed by package id. The package with id "mobantaocan" is taken out as a
 * template, and its items fill up to fifteen fixed slot views. The remaining packages and the item
 * map go to the horizontal list adapter. initView must build the slot arrays before the task's
 * result is handled.
 */
package com.selbetor.chatui.activity.finance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.ServicePackAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;

import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取套餐列表，并显示
 * 
 */
public class ServicePackageActivity extends BaseActivity {

	private TextView title;
	private HListView hListView;
	private ServicePackAdapter adapter;

	/**
	 * Fifteen fixed slot rows. Each row is shown only when an item or the default layout needs it.
	 */
	private RelativeLayout itemL1, itemL2, itemL3, itemL4, itemL5, itemL6,
			itemL7, itemL8, itemL9, itemL10, itemL11, itemL12, itemL13,
			itemL14, itemL15;

	private TextView itemN1, itemN2, itemN3, itemN4, itemN5, itemN6, itemN7,
			itemN8, itemN9, itemN10, itemN11, itemN12, itemN13, itemN14,
			itemN15;

	/**
	 * layout and tv are parallel arrays: index i pairs slot row i with its name label.
	 */
	private RelativeLayout[] layout;
	private TextView[] tv;

	private LoadingDialog loaDialog;

	/**
	 * Items and package of the "mobantaocan" template, set in onPostExecute.
	 */
	private List<ServiceItem> mopanSItems;
	private ServicePackage mopanSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_package);

		initView();
		initData();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		hListView = (HListView) findViewById(R.id.service_phlv);

		itemL1 = (RelativeLayout) findViewById(R.id.service_pitem_l1);
		itemL2 = (RelativeLayout) findViewById(R.id.service_pitem_l2);
		itemL3 = (RelativeLayout) findViewById(R.id.service_pitem_l3);
		itemL4 = (RelativeLayout) findViewById(R.id.service_pitem_l4);
		itemL5 = (RelativeLayout) findViewById(R.id.service_pitem_l5);
		itemL6 = (RelativeLayout) findViewById(R.id.service_pitem_l6);
		itemL7 = (RelativeLayout) findViewById(R.id.service_pitem_l7);
		itemL8 = (RelativeLayout) findViewById(R.id.service_pitem_l8);
		itemL9 = (RelativeLayout) findViewById(R.id.service_pitem_l9);
		itemL10 = (RelativeLayout) findViewById(R.id.service_pitem_l10);
		itemL11 = (RelativeLayout) findViewById(R.id.service_pitem_l11);
		itemL12 = (RelativeLayout) findViewById(R.id.service_pitem_l12);
		itemL13 = (RelativeLayout) findViewById(R.id.service_pitem_l13);
		itemL14 = (RelativeLayout) findViewById(R.id.service_pitem_l14);
		itemL15 = (RelativeLayout) findViewById(R.id.service_pitem_l15);
		layout = new RelativeLayout[] { itemL1, itemL2, itemL3, itemL4, itemL5,
				itemL6, itemL7, itemL8, itemL9, itemL10, itemL11, itemL12,
				itemL13, itemL14, itemL15 };

		itemN1 = (TextView) findViewById(R.id.service_pitem_n1);
		itemN2 = (TextView) findViewById(R.id.service_pitem_n2);
		itemN3 = (TextView) findViewById(R.id.service_pitem_n3);
		itemN4 = (TextView) findViewById(R.id.service_pitem_n4);
		itemN5 = (TextView) findViewById(R.id.service_pitem_n5);
		itemN6 = (TextView) findViewById(R.id.service_pitem_n6);
		itemN7 = (TextView) findViewById(R.id.service_pitem_n7);
		itemN8 = (TextView) findViewById(R.id.service_pitem_n8);
		itemN9 = (TextView) findViewById(R.id.service_pitem_n9);
		itemN10 = (TextView) findViewById(R.id.service_pitem_n10);
		itemN11 = (TextView) findViewById(R.id.service_pitem_n11);
		itemN12 = (TextView) findViewById(R.id.service_pitem_n12);
		itemN13 = (TextView) findViewById(R.id.service_pitem_n13);
		itemN14 = (TextView) findViewById(R.id.service_pitem_n14);
		itemN15 = (TextView) findViewById(R.id.service_pitem_n15);

		tv = new TextView[] { itemN1, itemN2, itemN3, itemN4, itemN5, itemN6,
				itemN7, itemN8, itemN9, itemN10, itemN11, itemN12, itemN13,
				itemN14, itemN15 };

	}

	private void initData() {
		title.setText("服务套餐");
		// Created before the task starts, because onPreExecute shows it.
		loaDialog = new LoadingDialog(this);
		loaDialog.setCancelable(false);
		adapter = new ServicePackAdapter(this);
		hListView.setAdapter(adapter);

		new GetSPTask().execute();
	}

	public void back(View view) {
		ServicePackageActivity.this.finish();
	}

	/**
	 * 处理获取的数据，进行视图展示；没有服务项目时显示前8个默认项目，
	 * 否则最多显示布局数量个服务项目
	 * 
	 * @param mpsi
	 */
	public void inItemViewData(List<ServiceItem> mpsi) {

		// With no template items, slots 1 to 8 are shown with the text their layout already holds.
		if (mpsi == null || mpsi.isEmpty()) {
			itemL1.setVisibility(View.VISIBLE);
			itemL2.setVisibility(View.VISIBLE);
			itemL3.setVisibility(View.VISIBLE);
			itemL4.setVisibility(View.VISIBLE);
			itemL5.setVisibility(View.VISIBLE);
			itemL6.setVisibility(View.VISIBLE);
			itemL7.setVisibility(View.VISIBLE);
			itemL8.setVisibility(View.VISIBLE);
		} else if (mpsi.size() > layout.length) {
			showLayoutView(mpsi, layout.length);
		} else {
			showLayoutView(mpsi, 0);
		}
	}

	private void showLayoutView(List<ServiceItem> mpsi, int length) {
		// A length of 0 means "show every item in the list". Any other value shows the first
		// length items.
		if (length == 0) {
			for (int i = 0; i < mpsi.size(); i++) {
				layout[i].setVisibility(View.VISIBLE);
				tv[i].setText(mpsi.get(i).getName());
			}
		} else {
			for (int i = 0; i < length; i++) {
				layout[i].setVisibility(View.VISIBLE);
				tv[i].setText(mpsi.get(i).getName());
			}
		}
	}

	/**
	 * 获取服务套餐列表及各套餐的服务项目
	 * 
	 */
	class GetSPTask extends
			AsyncTask<Void, Void, List<ServicePackage>> {

		/**
		 * Filled on the worker thread in doInBackground and read in onPostExecute, which runs
		 * after it on the UI thread.
		 */
		private Map<String, List<ServiceItem>> iteMaps;

		public GetSPTask() {
			iteMaps = new HashMap<String, List<ServiceItem>>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loaDialog != null) {
				loaDialog.setLoadText("正在获取数据...");
				loaDialog.show();
			}
		}

		@Override
		protected List<ServicePackage> doInBackground(Void... params) {
			// One request for the list, then one per package, so N packages cost N+1 calls.
			List<ServicePackage> list = UIHelper.getServicePackages();
			if (list != null && !list.isEmpty()) {
				for (ServicePackage sp : list) {
					List<ServiceItem> serviceItems = UIHelper
							.getServiceItem(sp.getPackageId());
					iteMaps.put(sp.getPackageId(), serviceItems);
				}
				return list;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ServicePackage> result) {
			super.onPostExecute(result);
			if (loaDialog != null) {
				loaDialog.dismiss();
			}
			// After the dialog is dismissed, an empty or failed fetch leaves every slot and the
			// list untouched.
			if (result == null || result.isEmpty()) {
				return;
			}

			ServicePackage moban = null;
			// If several packages carry the template id, the last one wins.
			for (ServicePackage def : result) {
				if ("mobantaocan".equals(def.getPackageId())) {
					moban = def;
				}
			}
			// Without a template there is no slot grid to fill, so nothing is listed.
			if (moban == null) {
				return;
			}
			int moLocation = result.indexOf(moban);
			// The template is removed from result, so the adapter receives only the other
			// packages.
			mopanSP = result.remove(moLocation);
			// A failed item lookup stored null, which inItemViewData treats like an empty list.
			mopanSItems = iteMaps.get(mopanSP.getPackageId());
			inItemViewData(mopanSItems);

			// The template id is passed along with the full map, which still holds the template's
			// entry.
			adapter.setServiceItem(result, iteMaps, mopanSP.getPackageId());

		}

	}

}
