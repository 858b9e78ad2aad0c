/*
 * Binds a list of service packages to list rows, each showing the package name, three prices, a
 * check count and up to fifteen item slots. setServiceItem must run first: it stores the packages
 * and the package-id-to-items map, builds each package's item-name list, and fills mopanLists from
 * the items under mpId, which fixes what slot i means. getView then shows one slot container per
 * mopanLists entry and makes a slot's image visible when the package's name list contains that
 * name. Both buy buttons open a confirmation dialog that can start SPDetailActivity, with or
 * without the device flag.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.activity.finance.SPDetailActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePackAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private LoadingDialog loaDialog;
	private List<ServicePackage> listSP;
	/**
	 * Keyed by package id; the same map also holds the entry for the mpId passed to
	 * setServiceItem.
	 */
	private Map<String, List<ServiceItem>> iteMaps;
	/**
	 * Package id to item names, built by setServiceItem; the map is never cleared, so entries from
	 * earlier calls stay unless the same package id is written again.
	 */
	private Map<String, List<String>> itemNameMaps;
	/**
	 * Ordered names that define the slot layout: index i here matches rl[i] and iv[i] in getView.
	 */
	private List<String> mopanLists;
	
	/**
	 * Everything starts empty, so getCount returns 0 until setServiceItem supplies data.
	 */
	public ServicePackAdapter(Context ctx){
		mInflater = LayoutInflater.from(ctx);
		listSP = new ArrayList<ServicePackage>();
		iteMaps = new HashMap<String, List<ServiceItem>>();
		itemNameMaps = new HashMap<String, List<String>>();
		mopanLists = new ArrayList<String>();
		context = ctx;
		loaDialog = new LoadingDialog(context);
		loaDialog.setCancelable(false);
	}

	@Override
	public int getCount() {
		if (listSP == null || listSP.isEmpty()) {
			return 0;
		}
		return listSP.size();
	}

	@Override
	public Object getItem(int position) {
		return listSP.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable across data changes.
		return position;
	}
	
	/**
	 * maps must contain mpId. For example, if mpId maps to items A, B, C and package P maps to B,
	 * then mopanLists is [A, B, C], itemNameMaps holds P to [B], and P's row shows three slots
	 * with only the second image visible.
	 */
	public void setServiceItem(List<ServicePackage> list, Map<String, List<ServiceItem>> maps, String mpId) {
		listSP = list;
		iteMaps = maps;
		
		if (list != null && !list.isEmpty()) {
			for (ServicePackage sp : list) {
				List<ServiceItem> items = iteMaps.get(sp.getPackageId());
				// Packages with no items get no entry in itemNameMaps.
				if (items != null && !items.isEmpty()) {
					List<String> names = new ArrayList<String>();
					for (ServiceItem item : items) {
						names.add(item.getName());
					}
					itemNameMaps.put(sp.getPackageId(), names);
				}
			}
		}
		
		// mopanLists is filled afresh, so slot i in each row stands for mopanLists.get(i).
		List<ServiceItem> mps = maps.get(mpId);
		mopanLists.clear();
		for (ServiceItem si : mps) {
			mopanLists.add(si.getName());
		}
		
		// Lets the list view request fresh rows with the new data.
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Views are looked up once per inflated row, and the holder is kept in the view's tag for
		// recycled rows.
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.service_pitem, null);
			vh.title = (TextView) convertView.findViewById(R.id.sp_item_title);
			vh.itemName1 = (ImageView) convertView.findViewById(R.id.sp_item_name1);
			vh.itemName2 = (ImageView) convertView.findViewById(R.id.sp_item_name2);
			vh.itemName3 = (ImageView) convertView.findViewById(R.id.sp_item_name3);
			vh.itemName4 = (ImageView) convertView.findViewById(R.id.sp_item_name4);
			vh.itemName5 = (ImageView) convertView.findViewById(R.id.sp_item_name5);
			vh.itemName6 = (ImageView) convertView.findViewById(R.id.sp_item_name6);
			vh.itemName7 = (ImageView) convertView.findViewById(R.id.sp_item_name7);
			vh.itemName8 = (ImageView) convertView.findViewById(R.id.sp_item_name8);
			vh.itemName9 = (ImageView) convertView.findViewById(R.id.sp_item_name9);
			vh.itemName10 = (ImageView) convertView.findViewById(R.id.sp_item_name10);
			vh.itemName11 = (ImageView) convertView.findViewById(R.id.sp_item_name11);
			vh.itemName12 = (ImageView) convertView.findViewById(R.id.sp_item_name12);
			vh.itemName13 = (ImageView) convertView.findViewById(R.id.sp_item_name13);
			vh.itemName14 = (ImageView) convertView.findViewById(R.id.sp_item_name14);
			vh.itemName15 = (ImageView) convertView.findViewById(R.id.sp_item_name15);
			vh.itemL1 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l1);
			vh.itemL2 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l2);
			vh.itemL3 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l3);
			vh.itemL4 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l4);
			vh.itemL5 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l5);
			vh.itemL6 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l6);
			vh.itemL7 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l7);
			vh.itemL8 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l8);
			vh.itemL9 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l9);
			vh.itemL10 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l10);
			vh.itemL11 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l11);
			vh.itemL12 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l12);
			vh.itemL13 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l13);
			vh.itemL14 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l14);
			vh.itemL15 = (RelativeLayout) convertView.findViewById(R.id.sp_item_n_l15);
			vh.checkNum = (TextView) convertView.findViewById(R.id.sp_item_checknum);
			vh.checkMoney = (TextView) convertView.findViewById(R.id.sp_item_checkmoney);
			vh.buyMoney = (TextView) convertView.findViewById(R.id.sp_item_buym);
			vh.goonMoney = (TextView) convertView.findViewById(R.id.sp_item_goonm);
			vh.buy1Btn = (Button) convertView.findViewById(R.id.sp_item_buy1);
			vh.buy2Btn = (Button) convertView.findViewById(R.id.sp_item_buy2);
			convertView.setTag(vh);
			
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listeners below can capture it.
		final ServicePackage sp = listSP.get(position);
		vh.title.setText(sp.getName());
		// Each price is shown as its number followed by the currency unit.
		vh.checkMoney.setText(sp.getCost() + "元");
		vh.buyMoney.setText(sp.getMarkedPrice() + "元");
		vh.goonMoney.setText(sp.getRenewPrice() + "元");
		
		// Both arrays list slots in index order, matching the order of mopanLists.
		RelativeLayout[] rl = {vh.itemL1, vh.itemL2, vh.itemL3, vh.itemL4, vh.itemL5, vh.itemL6, vh.itemL7, vh.itemL8, vh.itemL9, vh.itemL10, vh.itemL11, vh.itemL12, vh.itemL13, vh.itemL14, vh.itemL15};
		ImageView[] iv = {vh.itemName1, vh.itemName2, vh.itemName3, vh.itemName4, vh.itemName5, vh.itemName6, vh.itemName7, vh.itemName8, vh.itemName9, vh.itemName10, vh.itemName11, vh.itemName12, vh.itemName13, vh.itemName14, vh.itemName15};
		showItemView(mopanLists, rl);
		
		final List<String> itemNames = itemNameMaps.get(sp.getPackageId());
		showItemData(itemNames, iv);
		
		// The loop below reads every item of this package to find the one that supplies the yearly
		// check count.
		List<ServiceItem> items = iteMaps.get(sp.getPackageId());
		ServiceItem serviceItem = null;
		for (ServiceItem item : items) {
			// The last item whose name is a suffix of this literal wins. checkNum is cleared when
			// no item matches.
			if ("紧急复核".endsWith(item.getName())) {
				serviceItem = item;
			}
		}
		
		if (serviceItem != null) {
			// The count is followed by a per-year suffix.
			vh.checkNum.setText(serviceItem.getTotalCount() + "次/年 ");
		} else {
			vh.checkNum.setText("");
		}
		
		// Listeners are set again on every bind because a recycled row may hold a different
		// package. buy1 passes true for the device flag and buy2 passes false.
		vh.buy1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(sp, itemNames, true);
			}
		});
		
		vh.buy2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(sp, itemNames, false);
			}
		});
		
		return convertView;
	}

	/**
	 * INVISIBLE keeps the slot's space, so unmarked slots still line up with the same columns in
	 * other rows.
	 */
	private void showItemData(List<String> list, ImageView[] iv) {
		for (int i = 0; i < mopanLists.size(); i++) {
			if (list.contains(mopanLists.get(i))) {
				iv[i].setVisibility(View.VISIBLE);
			} else {
				iv[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * With no names, the first 8 containers are shown; otherwise one per name, so 5 names make
	 * rl[0] to rl[4] visible.
	 */
	private void showItemView(List<String> mopans, RelativeLayout[] rl) {
		if (mopans == null || mopans.isEmpty()) {
			for (int i = 0; i < 8; i++) {
				rl[i].setVisibility(View.VISIBLE);
			}
			return;
		}
		
		for (int i = 0; i < mopans.size(); i++) {
			rl[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The device flag picks one of two messages and is also passed to the detail screen.
	 * Confirming dismisses the dialog and then starts the activity, while cancelling only
	 * dismisses it.
	 */
	private void showDialog(final ServicePackage sp, final List<String> itemNames, final boolean device) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("友情提示");
		String msg = "您所购买的套餐包含测心电硬件仪器";
		if (!device) {
			msg = "您所购买的套餐不包含测心电硬件仪器";
		}
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent intent = new Intent(context, SPDetailActivity.class);
				// The putExtra overload used here needs ServicePackage to be Serializable or
				// Parcelable.
				intent.putExtra("sp", sp);
				intent.putExtra("device", device);
				// The cast needs itemNames to be an ArrayList at run time; lists built in
				// setServiceItem are.
				intent.putStringArrayListExtra("itemName", (ArrayList<String>)itemNames);
				context.startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		private TextView title;
		private ImageView itemName1;
		private ImageView itemName2;
		private ImageView itemName3;
		private ImageView itemName4;
		private ImageView itemName5;
		private ImageView itemName6;
		private ImageView itemName7;
		private ImageView itemName8;
		private ImageView itemName9;
		private ImageView itemName10;
		private ImageView itemName11;
		private ImageView itemName12;
		private ImageView itemName13;
		private ImageView itemName14;
		private ImageView itemName15;
		private RelativeLayout itemL1;
		private RelativeLayout itemL2;
		private RelativeLayout itemL3;
		private RelativeLayout itemL4;
		private RelativeLayout itemL5;
		private RelativeLayout itemL6;
		private RelativeLayout itemL7;
		private RelativeLayout itemL8;
		private RelativeLayout itemL9;
		private RelativeLayout itemL10;
		private RelativeLayout itemL11;
		private RelativeLayout itemL12;
		private RelativeLayout itemL13;
		private RelativeLayout itemL14;
		private RelativeLayout itemL15;
		private TextView checkMoney;
		private TextView checkNum;
		private TextView buyMoney;
		private TextView goonMoney;
		private Button buy1Btn;
		private Button buy2Btn;
	}
}
