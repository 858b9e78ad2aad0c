/*
 * Holds the blood sugar type names a spinner shows and feeds them to it as drop-down rows.
 * setNameList swaps the whole array and tells the spinner to redraw, and getView fills one
 * platform drop-down row per name, reusing rows the spinner passes back.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The list of blood sugar types the sugar screen's type filter drops down.
 */
public class BloodModelAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty, so getCount is 0 and nothing is drawn before setNameList is called.
	 */
	private String[] nameList = new String[0];

	public BloodModelAdapter(Context context) {
		this.context = context;
	}

	public void setNameList(String[] nameList) {
		// The array is kept as given, not copied, so changing it later changes the rows without
		// another notify.
		this.nameList = nameList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nameList.length;
	}

	@Override
	public Object getItem(int position) {
		return nameList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row just gets its text replaced. The cast below
		// relies on the platform layout's root being a text view.
		if (convertView == null) {
			convertView = View.inflate(context,
					android.R.layout.simple_spinner_dropdown_item, null);
		}
		((TextView) convertView).setText(nameList[position]);
		return convertView;
	}
}
