/*
 * Tests changing the password of the logged-in seeded account. filledIn logs in, builds
 * ModifyPWDActivity from a plain intent, and types the old password and the new one twice. A good
 * change finishes the screen and opens the login screen; a wrong old password only shows a
 * message. Either way, the test asks the platform through loginGetToken which password it now
 * accepts.
 */
package com.selbetor.chatui.set;

import android.content.Intent;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 4: changing the password of the logged-in user, and the refusal of a wrong old one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPWDJobTest extends JobTest {

	/** The change-password screen as the settings screen opens it, filled in. */
	private ModifyPWDActivity filledIn(String old) throws Exception {
		logIn();
		// The screen is built directly from a plain intent, so it needs nothing from the screen
		// that normally starts it.
		ModifyPWDActivity m = Robolectric.buildActivity(ModifyPWDActivity.class, new Intent(app(), ModifyPWDActivity.class))
				.setup().get();
		type(m, R.id.modify_pwd_orgi, old);
		type(m, R.id.modify_pwd_new1, "chg789");
		type(m, R.id.modify_pwd_new2, "chg789");
		return m;
	}

	@Test
	public void passwordIsChangedAndLoginStartsAfresh() throws Exception {
		final ModifyPWDActivity m = filledIn(PASSWORD);
		click(m, R.id.modify_pwd_btn);
		// The change is answered later, so the test waits until the screen finishes and only then
		// looks for the login screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.isFinishing();
			}
		});
		open(m, LoginActivity.class);
		// The test expects 4 for the old password and 1 for the new one, so the old password stops
		// working once the change is made.
		assertEquals(4, UIHelper.loginGetToken("RegisteredUser", ID_CARD, PASSWORD));
		assertEquals(1, UIHelper.loginGetToken("RegisteredUser", ID_CARD, "chg789"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		ModifyPWDActivity m = filledIn("wrong1");
		click(m, R.id.modify_pwd_btn);
		waitForMessage("输入的原密码错误，如果忘记，请找回密码！");
		// The old password still gives 1, so a refused change leaves the account as it was.
		assertEquals(1, UIHelper.loginGetToken("RegisteredUser", ID_CARD, PASSWORD));
	}
}
