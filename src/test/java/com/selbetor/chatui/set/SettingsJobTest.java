/*
 * Drives the settings screen under Robolectric. The helper settings() presses the main screen's
 * set button and uses the inherited open helper to get SetActivity. One test toggles the update
 * check box and reads each state back from HXPreferenceUtils, then opens change password, about
 * and help from the same SetActivity. The other test logs out and checks that the stored password,
 * the registered user and the chat user are all cleared, and that the login screen comes back with
 * only the ID number filled in.
 */
package com.selbetor.chatui.set;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.HXPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the settings screen's update switch, change password, about, help, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends JobTest {

	private SetActivity settings() throws Exception {
		MainFunctionActivity main = mainScreen();
		// The handler is called directly with a null view, so this only works while the handler
		// does not read its argument.
		main.onSetButtonClicked(null);
		return open(main, SetActivity.class);
	}

	@Test
	public void updateSwitchAboutHelpAndChangePasswordOpenFromSettings() throws Exception {
		SetActivity set = settings();
		CheckBox update = (CheckBox) set.findViewById(R.id.set_update_check);
		// The box starts checked, so the first click turns the update setting off and the second
		// turns it back on; each state is read back from the stored preference, not from the view.
		assertTrue(update.isChecked());
		update.performClick();
		assertFalse(HXPreferenceUtils.getInstance().getSettingUpdate());
		update.performClick();
		assertTrue(HXPreferenceUtils.getInstance().getSettingUpdate());

		click(set, R.id.set_modify_pwd);
		// Opening ModifyPWDActivity is only checked to succeed; the same SetActivity then takes
		// the next click, so about and help are each opened from settings.
		open(set, ModifyPWDActivity.class);

		click(set, R.id.set_about);
		AboutActivity about = open(set, AboutActivity.class);
		assertEquals("关于心电专家", ((TextView) about.findViewById(R.id.title_name)).getText().toString());
		WebView page = (WebView) about.findViewById(R.id.about_webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("file:///android_asset/about_us.html", shadowOf(page).getLastLoadedUrl());
		// The about page must load the bundled asset, and this line throws an IOException when
		// about_us.html is missing from the assets.
		about.getAssets().open("about_us.html").close();

		click(set, R.id.set_help);
		HelpInfoActivity help = open(set, HelpInfoActivity.class);
		assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("1. 登录"));
	}

	@Test
	public void logOutForgetsThePasswordAndReturnsToTheLoginScreen() throws Exception {
		SetActivity set = settings();
		click(set, R.id.set_logout);
		assertTrue(set.isFinishing());
		// After logout both the app's stored password and its registered user are null, and the
		// chat manager has no signed-in user.
		assertNull(AppPatientApplication.getInstance().getPassword());
		assertNull(AppPatientApplication.getInstance().getRegisteredUser());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		LoginActivity login = open(set, LoginActivity.class);
		assertEquals(ID_CARD, ((TextView) login.findViewById(R.id.username)).getText().toString());
		// The login form keeps the ID number but shows an empty password field.
		assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
	}
}
