/*
 * Tests the doctor detail screen and the preferred-doctors list, both reached from the main
 * screen's doctor strips. Setting a doctor as preferred sends a request, changes the button label
 * and records the doctor among the user's preferred doctors. A detail screen rebuilt from the same
 * intent then offers cancelling. Asking a doctor places a platform order and opens the chat with
 * the doctor's chat id. A preferred doctor who is online opens the chat, while an offline one is
 * refused with a message. The tap helper locates a doctor's item in a strip by name, and label
 * reads the preference button.
 */
package com.selbetor.chatui.activity.doctor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.ChatWithDoctorActivity;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: a doctor's detail and online state, adding or cancelling a preferred doctor, asking a doctor. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailJobTest extends JobTest {
	/**
	 * Doctor ids matched against the user's preferred doctors and against platform orders.
	 */
	private static final String WANG = "110102197001010119", ZHAO = "310115198002020224", LIU = "110108197505050120";

	@Test
	public void aDoctorIsAddedAsPreferredThenCancelled() throws Exception {
		MainFunctionActivity main = mainScreen();
		tap(main, R.id.recommend_doctors, "赵丽");
		// The detail intent is kept so a second, fresh detail screen can be built from it later.
		Intent detail = started(main);
		DoctorDetailActivity d = open(main, DoctorDetailActivity.class);
		assertEquals("赵丽", ((TextView) d.findViewById(R.id.doctor_detail_name)).getText().toString());
		assertEquals("设为我的首选医生", label(d));
		click(d, R.id.doctor_detail_setmyfirstd);
		waitForMessage("已经成功发送给医生，请等待医生回复！");
		assertEquals("等待医生确认", label(d));
		// The request already lists the doctor among the user's stored preferred doctors while the
		// label is waiting for confirmation.
		assertTrue(UIHelper.getRegisteredUser(ID_CARD).getPreferDocs().contains(ZHAO));
		// the doctor agreed: the next visit offers to cancel
		d = Robolectric.buildActivity(DoctorDetailActivity.class, detail).setup().get();
		assertEquals("取消首选医生", label(d));
		click(d, R.id.doctor_detail_setmyfirstd);
		waitForMessage("取消成功");
		assertEquals("设为我的首选医生", label(d));
		assertFalse(UIHelper.getRegisteredUser(ID_CARD).getPreferDocs().contains(ZHAO));
	}

	@Test
	public void askingADoctorPlacesAnOrderAndOpensTheChat() throws Exception {
		MainFunctionActivity main = mainScreen();
		tap(main, R.id.recommend_doctors, "王建国");
		final DoctorDetailActivity d = open(main, DoctorDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) d.findViewById(R.id.doctor_detail_photo)).getDrawable() != null;
			}
		});
		// The order count is taken after the photo has loaded, so the poll below expects exactly
		// one more order from the ask.
		final int orders = platformOrders(WANG).size();
		click(d, R.id.doctor_detail_ask);
		// The chat is started with the doctor's chat user id, which is the doctor id with a "d"
		// prefix.
		assertEquals("d" + WANG, started(d).getStringExtra("userId"));
		open(d, ChatWithDoctorActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The order shows up on the platform later, so its arrival is polled.
				return platformOrders(WANG).size() == orders + 1;
			}
		});
	}

	@Test
	public void anOnlinePreferredDoctorOpensTheChatAnOfflineOneIsRefused() throws Exception {
		final MainFunctionActivity main = mainScreen();
		tap(main, R.id.good_doctors, "王建国");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first preferred doctor leads straight to the chat screen.
				return ChatWithDoctorActivity.class.getName().equals(started(main).getComponent().getClassName());
			}
		});
		// a doctor who confirmed the request (a platform notice) joins the preferred doctors
		notice("Prefer_Doctor_Request", "message", LIU, "askStatus", "ASK");
		// The newly joined doctor is offline, so the screen shows the refusal message instead of
		// starting a chat.
		tap(main, R.id.good_doctors, "刘芳");
		waitForMessage("该医生不在线，请选择其他医生");
	}

	@Test
	public void preferredDoctorsAreListedAndCancelled() throws Exception {
		MainFunctionActivity main = mainScreen();
		// Click handlers are called directly, with null in place of the clicked view.
		main.onFirstDoctorButtonClicked(null);
		final FirstDoctorActivity first = open(main, FirstDoctorActivity.class);
		final ListView list = (ListView) first.findViewById(R.id.first_doctor_lv);
		waitForRows(list, 1);
		assertEquals("王建国", ((Doctor) list.getAdapter().getItem(0)).getName());
		first.addFirstDoctor(null);
		// The add button on the preferred list starts the find-doctor screen.
		assertEquals(FindTheDoctorActivity.class.getName(), started(first).getComponent().getClassName());
		// The cancel button on a freshly built row empties the list and removes the doctor from
		// the user's stored preferred doctors.
		list.getAdapter().getView(0, null, list).findViewById(R.id.first_doctor_item_cancel).performClick();
		waitForRows(list, 0);
		assertFalse(UIHelper.getRegisteredUser(ID_CARD).getPreferDocs().contains(WANG));
	}

	/** Waits for the doctor strip to list the named doctor, then taps it. */
	@Test
	public void aDetailOpenedWithNoUserLoggedInShowsTheDoctor() throws Exception {
		// The detail intent is captured while logged in. After logout(false), the same intent must
		// still build a screen that shows the doctor's name.
		MainFunctionActivity main = mainScreen();
		tap(main, R.id.recommend_doctors, "赵丽");
		Intent detail = started(main);
		AppPatientApplication.getInstance().logout(false);
		DoctorDetailActivity d = Robolectric.buildActivity(DoctorDetailActivity.class, detail).setup().get();
		assertEquals("赵丽", ((TextView) d.findViewById(R.id.doctor_detail_name)).getText().toString());
	}

	/**
	 * Polls until the strip's adapter lists a doctor with this name and that item's view exists,
	 * then clicks it. The strip's first child holds the item views, so adapter item i is child i
	 * of that container; null items are skipped.
	 */
	private static void tap(MainFunctionActivity main, int stripId, final String name) throws Exception {
		final HListView strip = (HListView) main.findViewById(stripId);
		// A one-element array lets the anonymous Callable hand out the found view, since captured
		// locals must be final.
		final View[] item = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < strip.getAdapter().getCount(); i++) {
					Doctor doc = (Doctor) strip.getAdapter().getItem(i);
					if (doc != null && name.equals(doc.getName())) {
						item[0] = ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
						// A null view means the item is not laid out yet, so the poll tries again.
						return item[0] != null;
					}
				}
				return false;
			}
		});
		item[0].performClick();
	}

	/**
	 * The text of the preference button is the only signal of preference state these tests use.
	 */
	private static String label(DoctorDetailActivity d) {
		return ((Button) d.findViewById(R.id.doctor_detail_setmyfirstd)).getText().toString();
	}
}
