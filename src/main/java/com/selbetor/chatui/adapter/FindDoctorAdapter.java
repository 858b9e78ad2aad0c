/*
 * Lists searchable doctors, one ViewHolder row each, showing name, hospital, fields, satisfied
 * count, title and an image loaded by id card number. setList swaps in the caller's DoctorList and
 * addList appends to the current one, and both refresh the view. The consult button reads the
 * doctor at its position when clicked. It either shows a toast or opens ChatWithDoctorActivity
 * with that doctor.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.activity.ChatWithDoctorActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorTitle;
import com.selbetor.ws.client.doctor.DoctorList;

public class FindDoctorAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private DoctorList list;
	private Context mContext;
	public FindDoctorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		list = new DoctorList();
		mContext = context;
	}
	
	public DoctorList getList() {
		return list;
	}

	/**
	 * Clears the list object held until now, unless the caller hands that same list back, and then
	 * adopts the caller's list by reference.
	 */
	public void setList(DoctorList list) {
		if(this.list != list) this.list.clear();
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to whichever list object is held now, which may be the caller's list adopted by
	 * setList.
	 */
	public void addList(DoctorList list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both branches give the list size; an empty list gives 0.
		return !list.isEmpty()? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_doctor_item, null);
			vh.photo = (ImageView) convertView.findViewById(R.id.find_doctor_item_pic);
			vh.banner=(TextView)convertView.findViewById(R.id.find_doctor_item_banner);
			vh.instroction=(TextView)convertView.findViewById(R.id.find_doctor_item_instroduce);
			vh.department=(TextView)convertView.findViewById(R.id.find_doctor_item_department);
			vh.name=(TextView)convertView.findViewById(R.id.find_doctor_item_name);
			vh.title=(TextView)convertView.findViewById(R.id.find_doctor_item_title);
			vh.consultBtn = (Button) convertView.findViewById(R.id.find_doctor_item_consult);
			convertView.setTag(vh);
		}else vh = (ViewHolder) convertView.getTag();
		
		vh.name.setText(list.get(position).getName());
		vh.department.setText(list.get(position).getHospital());
		vh.instroction.setText(list.get(position).getFields());
		vh.banner.setText(list.get(position).getSatisfiedCount()+"");
		vh.photo.setTag(list.get(position).getIdCardNo());
		// A known DoctorTitle picks one of three fixed labels, and a null title blanks the field.
		if(list.get(position).getTitle()!=null){
		if(list.get(position).getTitle().equals(DoctorTitle.associate)){
			vh.title.setText("副主任医师");
		}else if(list.get(position).getTitle().equals(DoctorTitle.attending)){
			vh.title.setText("主治医师");
		}else if(list.get(position).getTitle().equals(DoctorTitle.senior)){
			vh.title.setText("主任医师");
		}
		}else{
			vh.title.setText("");
		}
		
		// The listener is set again on each bind so it captures this row's position; the doctor is
		// looked up at click time.
		vh.consultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Doctor doctor = list.get(position);
				Intent intent = new Intent(mContext,ChatWithDoctorActivity.class);
				// The intent is built before the checks but is started only for a non-null doctor
				// whose isSearchAble is true. A doctor who fails the check gets a long toast
				// instead.
				if(doctor != null){
				    if(!doctor.isSearchAble()){
					   UIHelper.showToast(mContext, "医生不在线", Toast.LENGTH_LONG);
				     }else{
				    	 
				    	// The extras are the doctor's chat user name under "userId", the Doctor
				    	// itself under "doctor", and chatType 1.
				    	intent.putExtra("userId",
								doctor.getEasemobUserName());
						intent.putExtra("doctor", doctor);
						intent.putExtra("chatType", 1);
						mContext.startActivity(intent);
				     }
				}
			}
		});
		
		// The photo's tag was set to the same id card number just above, before the image call.
		UIHelper.showByteImage(mContext, vh.photo, list.get(position).getIdCardNo());
		return convertView;
	}
	
	 private static class ViewHolder {
			private ImageView photo;
			private TextView name;
			private TextView department;
			private TextView title;
			private TextView banner;
			private TextView instroction;
			private Button consultBtn;
	}
}
