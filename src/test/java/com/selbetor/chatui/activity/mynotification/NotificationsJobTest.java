/*
 * Drives the main screen through two platform notices about one patient and checks the badge, the
 * notice list and the detail screen, in that order. The badge count and the list come from the
 * same notices, but only one of the two is counted as unread. Opening that notice's detail is what
 * brings the unread count back to zero. The steps must run in sequence because each screen is
 * opened from the one before it.
 */
package com.selbetor.chatui.activity.mynotification;

import android.view.View;
import android.widget.ListView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 17: platform notices raise the unread badge, are listed, and open their detail. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest extends JobTest {
	/** The patient and the test time the notices are about. */
	private static final String PATIENT = "110105195503150023", TEST_TIME = "1700000000000";

	@Test
	public void noticesRaiseTheBadgeAreListedAndOpenTheirDetail() throws Exception {
		final MainFunctionActivity main = mainScreen();
		// The badge starts hidden, so its becoming visible later shows that the notices raised it.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.title_main_menu_layout).getVisibility());
		// This notice carries its message as a JSON object; its class and result fields reappear
		// joined in the list row checked at position 1.
		notice("NEW_TESTED_DATA", "message", "{\"class\":\"窦性心律\",\"result\":\"心电图正常\"}",
				"patientIdCardNo", PATIENT, "testTime", TEST_TIME);
		// A plain-text manual diagnosis notice, the one that counts as unread.
		notice("Ecg__Manual_Diagnosis_Result", "message", "偶发房性早搏，建议复查", "patientIdCardNo", PATIENT, "testTime", TEST_TIME);
		// The badge number is read only after this condition holds, so the count is read once the
		// notices have been handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.title_main_menu_layout).getVisibility() == View.VISIBLE;
			}
		});
		// automatic diagnosis reports are listed but not counted as unread
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.unread_notification_number));

		main.onMyNotificationButtonClicked(null);
		MyNotificationActivity notices = open(main, MyNotificationActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notification_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the first notice sent, so the list shows the later notice first.
		assertEquals("自动分析结果 : 窦性心律  心电图正常", text(list.getAdapter().getView(1, null, list), R.id.message));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("紧急复核结果 : 偶发房性早搏，建议复查", text(row, R.id.message));
		// msg_state is visible on the unread row at position 0.
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_state).getVisibility());

		// Clicking row 0 opens the detail of the manual diagnosis notice.
		list.performItemClick(row, 0, 0);
		ECGDiagnosisDetailActivity detail = open(notices, ECGDiagnosisDetailActivity.class);
		assertEquals("紧急复核结果", text(detail.getWindow().getDecorView(), R.id.title_name));
		assertEquals("李秀英", text(detail.getWindow().getDecorView(), R.id.textview_tester_name));
		assertEquals("偶发房性早搏，建议复查", text(detail.getWindow().getDecorView(), R.id.diagnosis_result));
		// Showing the detail is what clears the unread count that was 1 before.
		assertEquals(0, UIHelper.unReadMsg(main));
	}
}
