/*
 * Fetches one patient's blood pressure readings for the last week in the background, then lists
 * each reading and plots them on a GraphicView. Each reading becomes two points at the same time
 * position, one systolic and one diastolic. DateUtils places each time within the week. With no
 * readings, nothing is plotted and the list shows its empty view.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.DateUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.GraphicView;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.Patient;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 血压档案：列出并画出用户（extra "patient"）最近一周的血压。
 */
@SuppressLint("SimpleDateFormat")
public class BloodPressActivity extends BaseActivity {

	private Patient patient;
	private GraphicView graph;
	private ArrayAdapter<String> adapter;
	/**
	 * Used only in onPostExecute, on the main thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_press);
		patient = (Patient) getIntent().getSerializableExtra("patient");
		graph = (GraphicView) findViewById(R.id.blood_press_graph);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.blood_press_list);
		list.setEmptyView(findViewById(R.id.blood_press_empty));
		list.setAdapter(adapter);
		new PressTask().execute();
	}

	/** 取最近七天（含今天）的血压。 */
	class PressTask extends AsyncTask<Void, Void, List<BloodPressure>> {

		@Override
		protected List<BloodPressure> doInBackground(Void... params) {
			long start = DateUtils.getLastWeek().getTime(), end = System.currentTimeMillis();
			// Readings are selected by the patient's ID card number.
			return UIHelper.getPressList(start, end, patient.getIdCardNo(), start, end);
		}

		@Override
		protected void onPostExecute(List<BloodPressure> result) {
			// A null or empty result leaves the graph untouched.
			if (result == null || result.isEmpty()) {
				return;
			}
			// 收缩压和舒张压都画成点，x 为该时刻在一周中的位置。
			Map<Integer, String> week = DateUtils.getWeekLabel();
			// Example: 3 readings give 6 points. Indexes 0, 2 and 4 hold systolic and 1, 3 and 5
			// diastolic, and each pair shares one x.
			Double[] x = new Double[result.size() * 2], y = new Double[result.size() * 2];
			for (int i = 0; i < result.size(); i++) {
				BloodPressure bp = result.get(i);
				x[2 * i] = x[2 * i + 1] = DateUtils.getDoubleByDate2(week, bp.getCreateTime());
				y[2 * i] = (double) bp.getHigh();
				y[2 * i + 1] = (double) bp.getLow();
				adapter.add(sdf.format(bp.getCreateTime())
						+ "  收缩压 " + bp.getHigh() + " / 舒张压 " + bp.getLow() + "  心率 " + bp.getHeartRate());
			}
			graph.setData(y, x, DateUtils.getListWeekLabel(), 200, 20, 7, GraphicView.ViewStyle.Scatter, "血压");
			graph.invalidate();
		}
	}
}
