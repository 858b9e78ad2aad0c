/*
 * Follows a patient's ECG records from the patient list to the search screen and on to the plot
 * screen. The search lists records newest first. The read button opens the plot with animation
 * off, so the whole trace shows at once. The play button opens it animated, and the main looper's
 * clock is advanced to check that samples appear at the record's rate until all of them are shown.
 * A patient without records gets a toast, and the list adapter must keep its rows when its own
 * list is set back.
 */
package com.selbetor.chatui.activity.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.adapter.ECGDataListAdapater;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a patient's ECG records, and one record's plot, static or played. */
@RunWith(RobolectricTestRunner.class)
public class ECGRecordsJobTest extends JobTest {

	@Test
	public void searchListsThePatientsRecordsAndShowsOneStaticOrPlayed() throws Exception {
		// patientRow, from the base class, returns the named patient's row. Its context is the
		// patient list screen, which starts the search.
		View patient = patientRow("李秀英");
		patient.findViewById(R.id.patients_item_ecgdfbtn).performClick();
		SearchECGDataActivity search = open((Activity) patient.getContext(), SearchECGDataActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.search_ecg_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// newest first: record 2 (104 bpm, no manual diagnosis), then record 1
		View row = list.getAdapter().getView(0, null, list);
		// The heart rate and the automatic classification come from the newest record.
		assertEquals("104", ((TextView) row.findViewById(R.id.textView_heartbeat_number)).getText().toString());
		assertEquals("窦性心动过速", ((TextView) row.findViewById(R.id.textview_diag_auto_classtr)).getText().toString());
		// The second diagnosis line stays hidden when the record has no manual diagnosis.
		assertEquals(View.GONE, row.findViewById(R.id.textView_diag_l2).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("正常", ((TextView) row.findViewById(R.id.textview_diag_manual_classtr)).getText().toString());

		row.findViewById(R.id.ecg_read_btn).performClick();
		// getBooleanExtra defaults to true here, so a missing extra also fails: the read button
		// must explicitly pass animation=false.
		assertFalse(started(search).getBooleanExtra("animation", true));
		ShowECGPlotActivity still = open(search, ShowECGPlotActivity.class);
		final ShowECGPlotActivity.PlotView sp = (ShowECGPlotActivity.PlotView) still.findViewById(R.id.ecg_plot);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.data != null;
			}
		});
		// Static plot: every sample is shown as soon as the data arrives.
		assertEquals(sp.data.length, sp.shown);
		assertEquals("心率：72 次/分", ((TextView) still.findViewById(R.id.ecg_plot_info)).getText().toString());

		row.findViewById(R.id.ecg_play_btn).performClick();
		ShowECGPlotActivity played = open(search, ShowECGPlotActivity.class);
		final ShowECGPlotActivity.PlotView pp = (ShowECGPlotActivity.PlotView) played.findViewById(R.id.ecg_plot);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pp.data != null;
			}
		});
		// Played plot: the count shown at load is the baseline for the rate check.
		int first = pp.shown;
		// the record's own rate, 50 samples a second: one second of play adds 50 of them
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(first + 50, pp.shown);
		// Idling length/50 + 1 more seconds covers all remaining samples. For example, 500 samples
		// need 10 s, so 11 s are idled, and shown must end at exactly the length without
		// overshooting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(pp.data.length / 50 + 1));
		assertEquals(pp.data.length, pp.shown);
	}

	@Test
	public void searchWithoutRecordsSaysSo() throws Exception {
		logIn();
		Patient other = new Patient();
		// An id card with no ECG records, given straight to the search screen as the patient
		// extra.
		other.setIdCardNo("320102196807110033");
		Robolectric.buildActivity(SearchECGDataActivity.class,
				new Intent(app(), SearchECGDataActivity.class).putExtra("patient", other)).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有获取到心电数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theRecordListHandedBackToItsAdapterKeepsItsRows() throws Exception {
		View patient = patientRow("李秀英");
		patient.findViewById(R.id.patients_item_ecgdfbtn).performClick();
		ListView list = (ListView) open((Activity) patient.getContext(), SearchECGDataActivity.class).findViewById(R.id.search_ecg_list);
		waitForRows(list, 2);
		ECGDataListAdapater adapter = (ECGDataListAdapater) list.getAdapter();
		// Handing the adapter its own list back must not clear it; both rows stay.
		adapter.setEcgDataList(adapter.getEcgDataList());
		assertEquals(2, adapter.getCount());
	}
}
