/*
 * Opens a patient's blood sugar and blood pressure screens from the patient row and checks that
 * each record of the past week is drawn under its weekday. drawn() passes GraphicView a Canvas
 * subclass that records the x of weekday labels and of circles into the shared labels and points
 * fields. assertDrawnUnderDays reads those fields right after its wait, so no other drawn call may
 * come in between. The expected record times come from UIHelper queries over the same start to end
 * window. A last test destroys the sugar screen while its fetch runs and checks that no result
 * dialog or spinner is left.
 */
package com.selbetor.chatui.activity.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.DateUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.GraphicView;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.BloodSugarType;
import com.selbetor.shared.datamodel.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: a patient's blood sugar and blood pressure of the last week, listed and drawn under their weekdays. */
@RunWith(RobolectricTestRunner.class)
public class BloodJobTest extends JobTest {
	private static final String PATIENT = "110105195503150023";
	private static final String[] DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/**
	 * The window runs from last week up to one day (86400000 ms) past now, so today's records fall
	 * inside it.
	 */
	private final long start = DateUtils.getLastWeek().getTime(), end = System.currentTimeMillis() + 86400000L;

	private <T extends Activity> T openFromPatientRow(int button, Class<T> screen) throws Exception {
		View row = patientRow("李秀英");
		// The screen is opened from the row's own context, which is where the click started it.
		row.findViewById(button).performClick();
		return open((Activity) row.getContext(), screen);
	}

	@Test
	public void weekOfBloodSugarIsDrawnUnderItsDays() throws Exception {
		final BloodSugarActivity sugar = openFromPatientRow(R.id.patients_item_sugarbtn, BloodSugarActivity.class);
		// today's view comes first: its points, or the notice that there are none
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either today's points are drawn or the no-data dialog appears; after that the
				// week view can be chosen.
				return drawn((GraphicView) sugar.findViewById(R.id.blood_sugar_scat)) > 0 || "该用户没有今天的血糖数据".equals(dialogMessage());
			}
		});
		sugar.findViewById(R.id.blood_sugar_week).performClick();
		List<Date> times = new ArrayList<Date>();
		// Only before-breakfast records are expected as points in the week view.
		for (BloodSugar s : UIHelper.getSugarList(start, end, PATIENT, BloodSugarType.beforeBreakfast, start, end)) {
			times.add(s.getCreateTime());
		}
		assertDrawnUnderDays((GraphicView) sugar.findViewById(R.id.blood_sugar_scat), times, 1);
	}

	@Test
	public void weekOfBloodPressureIsListedAndDrawnUnderItsDays() throws Exception {
		final BloodPressActivity press = openFromPatientRow(R.id.patients_item_pressbtn, BloodPressActivity.class);
		final List<BloodPressure> all = UIHelper.getPressList(start, end, PATIENT, start, end);
		final ListView list = (ListView) press.findViewById(R.id.blood_press_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is complete when it holds as many rows as the query returned.
				return list.getAdapter().getCount() == all.size();
			}
		});
		List<Date> times = new ArrayList<Date>();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < all.size(); i++) {
			times.add(all.get(i).getCreateTime());
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		assertTrue(rows.toString(), rows.toString().contains("收缩压 138 / 舒张压 86  心率 72"));
		// Each pressure record gives two circles, so the expected count is twice the number of
		// records.
		assertDrawnUnderDays((GraphicView) press.findViewById(R.id.blood_press_graph), times, 2);
	}

	/**
	 * Keyed by x so that floorEntry finds the nearest label at or left of a point.
	 */
	private final TreeMap<Float, String> labels = new TreeMap<Float, String>();
	private final List<Float> points = new ArrayList<Float>();

	/** Draws the graph, keeping its weekday labels and its points' x; the number of points. */
	private int drawn(GraphicView graph) {
		// Cleared on each call so that repeated polls don't add up old points and labels.
		labels.clear();
		points.clear();
		graph.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Only texts starting with 周 are weekday labels; other texts are ignored.
				if (text.startsWith("周")) {
					labels.put(x, text);
				}
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				points.add(cx);
			}
		});
		return points.size();
	}

	/** Waits for the week graph with perPoint points for each time and checks each lies between its weekday's label and the next. */
	private void assertDrawnUnderDays(final GraphicView graph, List<Date> times, int perPoint) throws Exception {
		assertFalse(times.isEmpty());
		final int count = times.size() * perPoint;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Requiring all seven labels ensures that every point has a label to its left.
				return drawn(graph) == count && labels.size() == 7;
			}
		});
		TreeSet<String> drawn = new TreeSet<String>(), expected = new TreeSet<String>();
		for (float x : points) {
			// The 0.01 margin keeps a point drawn on its label's x from falling to the previous
			// day through float error; for example, a label at 100.0 and a point at 99.999 give
			// floorEntry(100.009), which is the label at 100.0.
			drawn.add(labels.floorEntry(x + 0.01f).getValue());
		}
		Calendar c = Calendar.getInstance();
		for (Date t : times) {
			c.setTime(t);
			// For example, a Tuesday gives DAY_OF_WEEK 3, so DAYS[2] is used; the default time
			// zone decides the day.
			expected.add(DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		// Comparing sets checks which days are covered, whatever the order of the points or how
		// many fall on each day.
		assertEquals(expected, drawn);
	}

	@Test
	public void aFetchEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
		logIn();
		Patient p = new Patient();
		// This patient has no sugar data, so a fetch that lives on would show the no-data dialog.
		p.setIdCardNo("110105194808080623"); // no blood sugar recorded
		// A snapshot of the threads, used to find the ones started by the screen.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// rotated while the fetch runs: this screen is destroyed before the stand-in gives the empty answer
		synchronized (server) {
			ActivityController<BloodSugarActivity> sugar = Robolectric.buildActivity(BloodSugarActivity.class,
					new Intent(app(), BloodSugarActivity.class).putExtra("patient", p)).setup();
			sugar.pause().stop().destroy();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Waits up to 5 seconds for each new thread with a default "Thread-" name, so the
			// fetch has ended before the checks.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(5000);
			}
		}
		// Runs the callbacks still posted to the main looper, so that anything the ended fetch
		// posted would already have been shown.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse("该用户没有今天的血糖数据".equals(dialogMessage()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A spinner still showing would mean the destroyed screen was updated.
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}
}
