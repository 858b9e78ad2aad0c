/*
 * Binds a DoctorList into simple doctor cards showing name, hospital, satisfied count, fields and
 * a photo fetched by id card number. setDoctorList replaces the list and refreshes the view;
 * getView reads the list by position and caches child views in a ViewHolder.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.ws.client.doctor.DoctorList;

public class HorizontalListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private DoctorList doctorList;
	private Context context;
	public HorizontalListViewAdapter(Context con){
		mInflater=LayoutInflater.from(con);
		doctorList = new DoctorList();
		context = con;
	}
	
	@Override
	public int getCount() {
		// Both branches give the list size; an empty list gives 0.
		return doctorList.isEmpty()? 0 : doctorList.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
			vh.im = (ImageView) convertView.findViewById(R.id.iv_pic);
			vh.name = (TextView) convertView.findViewById(R.id.horizon_item_name);
			vh.hospital = (TextView) convertView.findViewById(R.id.horizon_item_department);
			vh.banner = (TextView) convertView.findViewById(R.id.horizon_item_banners);
			vh.instroduce = (TextView) convertView.findViewById(R.id.horizon_item_instroduce);
			vh.consultBtn = (Button) convertView.findViewById(R.id.horizon_item_consult);
			convertView.setTag(vh);
		}else vh = (ViewHolder) convertView.getTag();
		// Every entry is dereferenced directly, so this adapter expects a list with no null
		// doctors.
		vh.name.setText(doctorList.get(position).getName());
		vh.hospital.setText(doctorList.get(position).getHospital());
		vh.banner.setText(String.valueOf(doctorList.get(position).getSatisfiedCount()));
		vh.instroduce.setText(doctorList.get(position).getFields());
		// The image view is tagged with the same id card number that is passed to showByteImage on
		// the next line.
		vh.im.setTag(doctorList.get(position).getIdCardNo());
		UIHelper.showByteImage(context,vh.im,doctorList.get(position).getIdCardNo());
		
		return convertView;
	}
	
	public DoctorList getDoctorList() {
		return doctorList;
	}

	/**
	 * Empties the list object held until now, then keeps the caller's list by reference and
	 * redraws.
	 */
	public void setDoctorList(DoctorList doctorList) {
		this.doctorList.clear();
		this.doctorList = doctorList;
		notifyDataSetChanged();
	}
	
	 private static class ViewHolder
		{
	        private TextView name;
	        private TextView hospital;
	        private TextView banner;
	        private TextView instroduce;
	        private ImageView im;
	        private Button consultBtn;
		}
	
}
