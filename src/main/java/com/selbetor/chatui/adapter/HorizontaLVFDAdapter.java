/*
 * Fills a horizontal strip of doctor cards that always has room for at least three entries.
 * getCount appends null placeholders to the list until it holds three, as its own comment
 * describes. getView draws a doctor card for a non-null entry and an "add doctor" slot for a null
 * one. Tapping an add slot opens FindTheDoctorActivity when a registered user is present, and
 * otherwise shows a long toast. Since getCount changes the list in place, getDoctorList and
 * getItem see the placeholders as well.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.doctor.FindTheDoctorActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.ws.client.doctor.DoctorList;

public class HorizontaLVFDAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private DoctorList doctorList;
	/**
	 * Never assigned in this class, so every placeholder that getCount appends is null.
	 */
	private Doctor doctor = null;
	
	public HorizontaLVFDAdapter(Context con) {
		mInflater = LayoutInflater.from(con);
		context = con;
		doctorList = new DoctorList();
	}

	/**
	 * This changes doctorList as a side effect. Empty becomes three nulls and returns 3. One real
	 * doctor becomes three entries (doctor, null, null), and two real doctors gain one null. A list
	 * that starts with a null at size 1 or 2 is left as it is.
	 */
	@Override
	public int getCount() {
		
		if(doctorList.isEmpty()) {
			// pad with empty "add doctor" slots
			doctorList.add(doctor);
			doctorList.add(doctor);
			doctorList.add(doctor);
			return doctorList.size();
		}
		else if(doctorList.size() == 1) {
			// A list with a leading null was already padded or was given that way, so it gains
			// nothing.
			if(doctorList.get(0) != null) {
				doctorList.add(doctor);
				doctorList.add(doctor);
			}
		}
			
		else if(doctorList.size() == 2) {
			
			if((doctorList.get(0) != null) && (doctorList.get(1) != null )) {
				doctorList.add(doctor);
			}
		}
			
		
		// Sizes of three or more pass through unchanged, so repeated calls on a padded list keep
		// the same count. For example, [A, null, null] stays 3 on every call.
		return doctorList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.horizontalvfd_item, null);
			vh.im = (ImageView) convertView.findViewById(R.id.iv_pic);
			vh.name = (TextView) convertView.findViewById(R.id.horizon_item_name);
			vh.hospital = (TextView) convertView.findViewById(R.id.horizon_item_department);
			vh.banner = (TextView) convertView.findViewById(R.id.horizon_item_banners);
			vh.instroduce = (TextView) convertView.findViewById(R.id.horizon_item_instroduce);
			vh.layout1 = (LinearLayout) convertView.findViewById(R.id.horizon_item_l1);
			vh.layout2 = (RelativeLayout) convertView.findViewById(R.id.horizon_item_l3);
			vh.addDoctor = (ImageView) convertView.findViewById(R.id.horizon_item_add_doctor);
			convertView.setTag(vh);
		}
		else vh = (ViewHolder) convertView.getTag();
		
		// Both layouts are toggled in each branch because a recycled view may still show the other
		// kind of slot.
		if(doctorList.get(position) != null) {
			vh.layout1.setVisibility(View.VISIBLE);
			vh.layout2.setVisibility(View.GONE);
			vh.name.setText(String.valueOf(doctorList.get(position).getName()));
			vh.hospital.setText(String.valueOf(doctorList.get(position).getHospital()));
			vh.banner.setText(String.valueOf(doctorList.get(position).getSatisfiedCount()));
			vh.instroduce.setText(doctorList.get(position).getFields());
			vh.im.setTag(doctorList.get(position).getIdCardNo());
			// This call receives the whole Doctor, unlike the id-only image call used by the other
			// adapters.
			UIHelper.showByteImageFirstDoctor(context,vh.im,doctorList.get(position));
		}
		else {
			vh.layout1.setVisibility(View.GONE);
			vh.layout2.setVisibility(View.VISIBLE);
			// The registered user is checked when the slot is clicked, not when it is bound.
			vh.layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppPatientApplication.getInstance().getRegisteredUser() == null) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(context,FindTheDoctorActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Returns the live list, which may already contain the null slots that getCount appended.
	 */
	public DoctorList getDoctorList() {
		return doctorList;
	}

	/**
	 * Clears the old list object, unless the caller hands that same list back, and then keeps the
	 * caller's list. The next getCount pads that list with nulls in place.
	 */
	public void setDoctorList(DoctorList doctorList) {
		if(this.doctorList != doctorList) this.doctorList.clear();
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
        private LinearLayout layout1;
        private RelativeLayout layout2;
        private ImageView addDoctor;
	}
}
