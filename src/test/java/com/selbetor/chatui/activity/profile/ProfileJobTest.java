/*
 * Tests the profile screen that the main screen's profile handler opens: saved fields, the photo
 * pick and crop, and the refusal of an empty name. openProfile logs in, builds the main screen and
 * keeps it in main. profile() uses that field to open the profile again within the same test, so
 * openProfile must run first. Saves are checked by reading the stored user back through UIHelper.
 */
package com.selbetor.chatui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.RegisteredUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: my profile, its fields and photo, and the refusal of an empty name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends JobTest {

	/**
	 * Null until openProfile sets it. profile() and the photo test's lifecycle calls use it.
	 */
	private ActivityController<MainFunctionActivity> main;

	/** Logs in (a new account when a phone is given), opens the profile from the side menu and checks the name shown. */
	private MyProfileActivity openProfile(String phone, String idCard, String name) throws Exception {
		if (phone != null) {
			register(phone, idCard, name, "pw1234");
		}
		// A new account logs in with the password it was registered with. A null phone means the
		// seeded account logs in with JobTest's PASSWORD.
		LoginActivity login = logIn(idCard, phone != null ? "pw1234" : PASSWORD);
		main = Robolectric.buildActivity(MainFunctionActivity.class, started(login)).setup();
		return profile(name);
	}

	private MyProfileActivity profile(String name) {
		main.get().onMyProfileButtonClicked(null);
		MyProfileActivity p = open(main.get(), MyProfileActivity.class);
		// Every open checks the shown name, which confirms the profile belongs to the logged-in
		// user.
		assertEquals(name, ((EditText) p.findViewById(R.id.register_info_name)).getText().toString());
		return p;
	}

	/** Waits until the image view shows a picture not from the layout: the photo the app fetched or cached. */
	private static void waitForPhoto(Activity screen, int id) throws Exception {
		final ImageView view = (ImageView) screen.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = view.getDrawable();
				// Robolectric reports -1 as the resource id of a drawable not built from a
				// resource, so a placeholder from the layout never ends the wait.
				return shown != null && Shadows.shadowOf(shown).getCreatedFromResId() == -1;
			}
		});
	}

	@Test
	public void editedFieldsAreSaved() throws Exception {
		MyProfileActivity p = openProfile("13700137053", "110105199001010539", "刘洋");
		type(p, R.id.register_info_address, "北京市海淀区中关村大街1号");
		type(p, R.id.register_info_username, "zhoujh_1979");
		// The user name's uniqueness check is run and answered before the save.
		click(p, R.id.register_username_uniquebtn);
		waitForMessage("没有被占用，可以使用");
		click(p, R.id.title_save);
		waitForMessage("保存成功");
		RegisteredUser saved = UIHelper.getRegisteredUser("110105199001010539");
		assertEquals("北京市海淀区中关村大街1号", saved.getAddress());
		assertEquals("zhoujh_1979", saved.getUsername());
		// the next visit shows the kept user name, locked
		EditText userName = (EditText) profile("刘洋").findViewById(R.id.register_info_username);
		assertEquals("zhoujh_1979", userName.getText().toString());
		// A saved user name comes back disabled on the next visit, so it can no longer be edited.
		assertFalse(userName.isEnabled());
	}

	@Test
	public void pickedAndCroppedPhotoIsUploaded() throws Exception {
		// a phone with its storage mounted: the app keeps the cropped photo there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyProfileActivity p = openProfile("13700137055", "110105199001010555", "陈晨");
		click(p, R.id.register_info_photo);
		// Clicks the first entry of the photo chooser dialog; answerPick then answers that pick
		// with a picture.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		answerPick(p);
		// the crop screen writes the cropped picture where the app asked
		Intent crop = Shadows.shadowOf(p).getNextStartedActivityForResult().intent;
		writePicture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		// RESULT_OK comes with an empty intent, so the app must read the cropped picture from the
		// output file.
		Shadows.shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForMessage("头像更改成功！");
		// Reading the photo back with a length above zero shows the upload reached the platform.
		assertTrue(UIHelper.getRegisterPhoto("110105199001010555", null).getPhoto().length > 0);
		// back on the main screen and in the profile again, both show the photo the app cached
		main.pause().stop().restart().resume();
		waitForPhoto(main.get(), R.id.my_portrait_img);
		waitForPhoto(profile("陈晨"), R.id.register_info_photo);
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		MyProfileActivity p = openProfile(null, ID_CARD, "张伟");
		// A name of one space is refused like an empty one, so the check ignores blanks.
		type(p, R.id.register_info_name, " ");
		click(p, R.id.title_save);
		assertEquals("姓名不能为空", toastText());
	}
}
