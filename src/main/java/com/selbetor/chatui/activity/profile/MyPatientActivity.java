/*
 * Lists the patients of the signed-in user and opens the bind screen from a button. The adapter is
 * made once in onCreate and refilled in every onResume, so a list left behind for
 * BindPatientActivity reloads on return.
 */
package com.selbetor.chatui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.PatientsAdapater;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.RegisteredUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPatientActivity extends BaseActivity {
	ListView patients;
	PatientsAdapater patientsAdapater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_patient_list);
		((TextView) findViewById(R.id.title_name)).setText("使用者健康档案");
		patients = (ListView) findViewById(R.id.patient_lists);
		patientsAdapater = new PatientsAdapater(this);
		patients.setAdapter(patientsAdapater);
	}

	/** The list is built from the app's current user each time the screen comes to the front, so a newly bound patient shows. */
	@Override
	protected void onResume() {
		super.onResume();
		// Relies on login having stored the registered user; a null user or a null patient
		// collection would throw here.
		RegisteredUser registeredUser = AppPatientApplication.getInstance()
				.getRegisteredUser();
		Iterator<Patient> iterator = registeredUser.getPatients().iterator();
		// The patients are copied into a new ArrayList so the adapter gets a List, whatever
		// collection getPatients returns.
		List<Patient> users = new ArrayList<Patient>();
		while(iterator.hasNext()){
			users.add(iterator.next());
		}
		patientsAdapater.setUserList(users);

	}

	public void back(View view) {
		finish();
	}

	/** The bind button: the empty bind form. */
	public void bindPatient(View view) {
		startActivity(new Intent(this, BindPatientActivity.class));
	}
}
