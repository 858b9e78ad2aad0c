/*
 * Shows the user's preferred doctors with a fee line, department, satisfied count and photo, plus
 * a cancel button on each row. The cancel button removes the doctor's id card number from the
 * RegisteredUser's preferred list and saves the user through UIHelper.updateUser. It then asks the
 * optional FirstDoctorListener to refresh, so a new list can be supplied through setDoctorList.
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
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.ws.client.doctor.DoctorList;

public class FirstDoctorAdapter extends BaseAdapter {

	private Context context;
	private DoctorList doctorList;
	/**
	 * The user passed in at construction; the cancel button changes its preferred-doctor list and
	 * saves it.
	 */
	private RegisteredUser user;
	private LayoutInflater inflater;
	/**
	 * Null until setFirstListener is called; reflush does nothing while it is null.
	 */
	FirstDoctorListener doctorListener;

	public FirstDoctorAdapter(Context c, RegisteredUser u) {
		inflater = LayoutInflater.from(c);
		context = c;
		doctorList = new DoctorList();
		user = u;
	}

	@Override
	public int getCount() {
		return doctorList.isEmpty() ? 0 : doctorList.size();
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
		HoldView hv;
		if (convertView == null) {
			hv = new HoldView();
			convertView = inflater.inflate(R.layout.first_doctor_item, null);
			hv.photo = (ImageView) convertView
					.findViewById(R.id.first_doctor_item_photo);
			hv.name = (TextView) convertView
					.findViewById(R.id.first_doctor_item_name);
			hv.department = (TextView) convertView
					.findViewById(R.id.first_doctor_item_department);
			hv.price = (TextView) convertView
					.findViewById(R.id.first_doctor_item_price);
			hv.state = (TextView) convertView
					.findViewById(R.id.first_doctor_item_state);
			hv.support = (TextView) convertView
					.findViewById(R.id.first_doctor_item_support);
			hv.cancel = (Button) convertView
					.findViewById(R.id.first_doctor_item_cancel);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();
		}

		// The fee comes from HXPreferenceUtils and is the same on every row, not per doctor.
		hv.price.setText("咨询费："+HXPreferenceUtils.getInstance().getAskDoctorFee()+"元");
		hv.name.setText(doctorList.get(position).getName());
		hv.support.setText(doctorList.get(position).getSatisfiedCount() + "");
		hv.department.setText(doctorList.get(position).getDepartment());
		// Cleared on each bind so a recycled row shows no state text.
		hv.state.setText("");
		hv.photo.setTag(doctorList.get(position).getIdCardNo());
		UIHelper.showByteImage(context, hv.photo, doctorList.get(position)
				.getIdCardNo());

		hv.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the user's preferred list is changed here, not doctorList. The row stays
				// until the listener or another caller hands in a new list through setDoctorList.
				user.getPreferDocs().remove(doctorList.get(position).getIdCardNo());
				UIHelper.updateUser(context, user);
				reflush();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public DoctorList getDoctorList() {
		return doctorList;
	}

	public void setDoctorList(DoctorList doctorList) {
		// Empties the list object held until now, then keeps the caller's list by reference.
		this.doctorList.clear();
		this.doctorList = doctorList;
		notifyDataSetChanged();
	}

	private class HoldView {
		private ImageView photo;
		private TextView name;
		private TextView department;
		private TextView price;
		private TextView state;
		private TextView support;
		private Button cancel;
	}

	public void setFirstListener(FirstDoctorListener firstDoctorListener) {
		this.doctorListener = firstDoctorListener;
	}

	public interface FirstDoctorListener {
		public void reflushUI();
	}
	
	private void reflush(){
		if(doctorListener != null)
			doctorListener.reflushUI();
	}
}
