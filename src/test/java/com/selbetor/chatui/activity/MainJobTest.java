/*
 * Exercises the logged-in main screen: the recommended and preferred doctor strips, the carousel,
 * the side menu's user details, the update offer and its download, and the conflict reported by
 * the chat connection. The conflict is tested with the main screen in front, with the main screen
 * started with the conflict extra, and with the main screen behind another screen. Screens are
 * built through the base class's logIn and mainScreen. Because views fill in after loading, each
 * check waits with waitFor before asserting.
 */
package com.selbetor.chatui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.doctor.FindTheDoctorActivity;
import com.selbetor.chatui.adapter.HorizontaLVFDAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.RegisteredUserPhoto;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the main screen, its doctors, side menu, update offer and the other-device conflict. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest extends JobTest {

	@Test
	public void showsCarouselDoctorsAndTheUsersMenu() throws Exception {
		// Logging in first lets the photo be stored under the user's ID_CARD before the main
		// screen reads it.
		logIn();
		// the user's photo on the platform, as the profile screen uploads it
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 bitmap compressed to PNG makes a small valid image. The quality argument of 100
		// has no effect on the lossless PNG format.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		RegisteredUserPhoto photo = new RegisteredUserPhoto();
		photo.setIdCardNo(ID_CARD);
		photo.setPhoto(png.toByteArray());
		UIHelper.creatUserPhoto(photo);
		final MainFunctionActivity main = mainScreen();
		final HListView recommended = (HListView) main.findViewById(R.id.recommend_doctors);
		final HListView preferred = (HListView) main.findViewById(R.id.good_doctors);
		final ViewPager carousel = (ViewPager) main.findViewById(R.id.vp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One condition covers everything the later asserts read: three recommended
				// doctors, a first preferred doctor, a loaded portrait and the two-page carousel
				// moved to page 1.
				return recommended.getAdapter().getCount() == 3 && preferred.getAdapter().getItem(0) != null
						&& ((ImageView) main.findViewById(R.id.my_portrait_img)).getDrawable() != null
						&& carousel.getCurrentItem() == 1;
			}
		});
		assertEquals("王建国", text(recommended, R.id.horizon_item_name));
		assertEquals("王建国", text(preferred, R.id.horizon_item_name));
		assertEquals(2, carousel.getAdapter().getCount());
		assertEquals("张伟", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.my_phonenum)).getText().toString());
		assertEquals("北京市朝阳区建国路88号", ((TextView) main.findViewById(R.id.my_address)).getText().toString());
		// a tap on the title photo opens the side menu
		assertFalse(main.findViewById(R.id.my_name).isShown());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1,1) on the title photo is enough to open the menu; no
		// ACTION_UP follows.
		main.findViewById(R.id.title_main_photo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(main.findViewById(R.id.my_name).isShown());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// Set before the main screen starts, so the update flow sees mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainFunctionActivity main = mainScreen();
		// The update dialog shows the newer version's notes. Its positive button leads to a VIEW
		// intent with the APK MIME type, which installs the downloaded package.
		waitForMessage("1.1 版：心电记录可回放，修复若干问题。");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Intent.ACTION_VIEW.equals(started(main).getAction());
			}
		});
		assertEquals("application/vnd.android.package-archive", started(main).getType());
	}

	@Test
	public void loginOnAnotherDeviceShowsTheConflictDialogAndLogsOut() throws Exception {
		final MainFunctionActivity main = mainScreen();
		// A disconnect with the reason "conflict" makes the chat layer report the same conflict a
		// login on another device does.
		EMChatManager.getInstance().disconnect("conflict");
		assertEquals(main.getString(R.string.connect_conflict), dialogMessage());
		// The user is already logged out while the dialog is showing, before any button is
		// pressed.
		assertNull(AppPatientApplication.getInstance().getRegisteredUser());
		// Confirming the dialog finishes the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
	}

	@Test
	public void theConflictIntentShowsTheDialog() throws Exception {
		HXPreferenceUtils.getInstance().setSettingUpdate(false); // no update offer over the conflict dialog
		// Reuses the intent the login screen started the main screen with, adding the conflict
		// extra. A fresh main screen built from it must show the dialog and log out.
		Intent conflict = started(logIn()).putExtra("conflict", true);
		Robolectric.buildActivity(MainFunctionActivity.class, conflict).setup();
		assertEquals(app().getString(R.string.connect_conflict), dialogMessage());
		assertNull(AppPatientApplication.getInstance().getRegisteredUser());
	}

	@Test
	public void aConflictWhileAnotherScreenIsInFrontBringsTheMainScreenBackWithOneDialog() throws Exception {
		HXPreferenceUtils.getInstance().setSettingUpdate(false); // no update offer over the conflict dialog
		// The controller is kept so the main screen's lifecycle can be driven by hand: paused,
		// stopped, given a new intent, restarted and resumed.
		ActivityController<MainFunctionActivity> main = Robolectric.buildActivity(MainFunctionActivity.class, started(logIn())).setup();
		main.get().findDoctors(null);
		open(main.get(), FindTheDoctorActivity.class);
		// Pausing and stopping the main screen leaves the find-doctor screen in front when the
		// conflict arrives.
		main.pause().stop();
		EMChatManager.getInstance().disconnect("conflict");
		// The conflict starts the main screen again instead of showing the dialog on a stopped
		// screen. The intent carries conflict=true, and singleTask launch mode means the existing
		// instance receives it through onNewIntent.
		Intent back = started(main.get());
		assertEquals(MainFunctionActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("conflict", false));
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// Replays what the system does for a singleTask start on a stopped instance.
		main.newIntent(back).restart().resume();
		// Counts the shown dialogs whose message is the conflict text; exactly one must exist, so
		// handling the conflict twice would fail this test.
		int conflictDialogs = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without a standard message view are skipped.
			TextView message = (TextView) d.findViewById(android.R.id.message);
			if (message != null && app().getString(R.string.connect_conflict).equals(message.getText().toString())) {
				conflictDialogs++;
			}
		}
		assertEquals(1, conflictDialogs);
	}

	@Test
	public void thePreferredDoctorStripKeepsItsSlots() throws Exception {
		MainFunctionActivity main = mainScreen();
		final HListView preferred = (HListView) main.findViewById(R.id.good_doctors);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return preferred.getAdapter().getItem(0) != null;
			}
		});
		HorizontaLVFDAdapter strip = (HorizontaLVFDAdapter) preferred.getAdapter();
		// Handing the adapter its own list back must keep its items; getItem(0) must stay non-null
		// afterwards.
		strip.setDoctorList(strip.getDoctorList());
		assertTrue(strip.getItem(0) != null);
		// a user without preferred doctors: the strip's three add slots, counted from the first time on
		assertEquals(3, new HorizontaLVFDAdapter(main).getCount());
	}

	/**
	 * findViewById searches the strip's first child and its descendants, so the first match is the
	 * first item's view with that id.
	 */
	private static String text(HListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}
}
