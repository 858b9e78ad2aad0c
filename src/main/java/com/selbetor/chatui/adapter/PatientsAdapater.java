/*
 * Lists patients by name, age and gender, with four buttons per row. When the network is
 * available, the buttons open ECG data search, the bind-patient screen, blood sugar or blood
 * pressure. getView reuses row views through a ViewHolder kept as the view's tag and rebinds text
 * and listeners on every call. Each listener reads userList by the captured position when it is
 * clicked, not when it is bound. setUserList and getUserList share the same list object with the
 * caller.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.chatui.activity.data.SearchECGDataActivity;
import com.selbetor.chatui.activity.profile.BindPatientActivity;
import com.selbetor.chatui.activity.profile.BloodPressActivity;
import com.selbetor.chatui.activity.profile.BloodSugarActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Gender;
import com.selbetor.shared.datamodel.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientsAdapater extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * After setUserList this is the caller's own list, and getUserList returns this same object.
	 */
	private List<Patient> userList;

	public PatientsAdapater(Context c) {
		context = c;
		inflater = LayoutInflater.from(context);
		userList = new ArrayList<Patient>();
	}

	@Override
	public int getCount() {
		// An empty list yields 0, the same as size().
		return userList.isEmpty() ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when nothing can be recycled; otherwise its cached holder is
		// reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patients_item, null);
			holder.age = (TextView) convertView
					.findViewById(R.id.patients_item_age);
			holder.name = (TextView) convertView
					.findViewById(R.id.patients_item_name);
			holder.gender = (TextView) convertView
					.findViewById(R.id.patients_item_gender);
			holder.ecgDatasBtn = (Button) convertView
					.findViewById(R.id.patients_item_ecgdfbtn);
			holder.profileBtn = (Button) convertView
					.findViewById(R.id.patients_item_profbtn);
			holder.sugarBtn = (Button) convertView
					.findViewById(R.id.patients_item_sugarbtn);
			holder.pressBtn = (Button) convertView
					.findViewById(R.id.patients_item_pressbtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The age is derived from the date of birth by StringUtil.getAge and placed between a
		// label and a unit.
		holder.age.setText("年龄：" + StringUtil.getAge(userList.get(position).getDateOfBirth()) + " 岁");
		holder.name.setText(userList.get(position).getName());
		// Any gender other than Gender.male, including null, gets the second label.
		if (userList.get(position).getGender() == Gender.male) {
			holder.gender.setText("性别：男");
		} else {
			holder.gender.setText("性别：女");
		}

		// The click looks up userList.get(position) at click time, so it uses whatever patient
		// sits at that index then.
		holder.ecgDatasBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(context)) {
					UIHelper.showToast(context, "网络不可用",
							2);
				} else {
					// A null entry makes the click do nothing.
					if (userList.get(position) != null) {
						Intent intent = new Intent(context,
								SearchECGDataActivity.class);
						// The whole Patient goes as a Serializable extra under "patient"; the cast
						// needs Patient to implement Serializable.
						intent.putExtra("patient",
								(Serializable) userList.get(position));
						context.startActivity(intent);
					}
				}
			}
		});

		holder.profileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(context)) {
					UIHelper.showToast(context, "网络不可用", 2);
				} else {
					// This screen opens only when an id card number exists, and it receives just
					// that string.
					if (userList.get(position).getIdCardNo() != null) {
						Intent intent = new Intent(context,
								BindPatientActivity.class);
						intent.putExtra("patient_idcard", userList
								.get(position).getIdCardNo());
						context.startActivity(intent);
					}
				}
			}
		});

		holder.sugarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(context)) {
					UIHelper.showToast(context, "网络不可用", 2);
				} else {
					if (userList.get(position) != null) {
						Intent intent = new Intent(context,
								BloodSugarActivity.class);
						intent.putExtra("patient",
								(Serializable) userList.get(position));
						context.startActivity(intent);
					}
				}
			}
		});

		holder.pressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(context)) {
					UIHelper.showToast(context, "网络不可用", 2);
				} else {
					// Gated on the id card number like the profile button, but it passes the full
					// patient like the sugar button.
					if (userList.get(position).getIdCardNo() != null) {
						Intent intent = new Intent(context,
								BloodPressActivity.class);
						intent.putExtra("patient",
								(Serializable) userList.get(position));
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	public List<Patient> getUserList() {
		return userList;
	}

	/**
	 * The current list is cleared before the swap, unless the caller hands back the list returned
	 * by getUserList. The caller's list is then held by reference.
	 */
	public void setUserList(List<Patient> userList) {
		if (this.userList != userList) this.userList.clear();
		this.userList = userList;
		notifyDataSetChanged();
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView age;
		TextView name;
		TextView gender;
		Button profileBtn;
		Button ecgDatasBtn;
		Button pressBtn;
		Button sugarBtn;
	}
}
