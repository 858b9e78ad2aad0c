/*
 * Tests the three steps of finding back a password: a code is sent to the phone, the code is
 * checked, and a new password is set. withCode reaches the find-back screen from the login screen
 * and waits for the sent-code message. The tests differ in what they type as the code, or whether
 * the server still answers. A wrong or unanswered check must keep step three hidden.
 */
package com.selbetor.chatui.activity.profile;

import android.view.View;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 4: finding back a password by SMS code, and the refusal of a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class FindBackPasswordJobTest extends JobTest {

	/** The find-back screen as the login screen opens it, with a code sent to phone. */
	private FindBackPasswordActivity withCode(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onClickFindPasswordBack(null);
		FindBackPasswordActivity f = open(login, FindBackPasswordActivity.class);
		type(f, R.id.pwd_phone, phone);
		// Called with a null view, the way the screen's click handler would be.
		f.getCode(null);
		waitForMessage("验证码已发送");
		return f;
	}

	@Test
	public void newPasswordIsSetAfterTheSmsCode() throws Exception {
		register("13700001004", "650102199203030112", "王芳", "old123");
		final FindBackPasswordActivity f = withCode("13700001004");
		// Types the exact code the server sent to that phone.
		type(f, R.id.pwd_code, server.smsSentTo("13700001004"));
		f.nextStep(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// pwd_l3 becoming visible means the code was accepted and step three is shown.
				return f.findViewById(R.id.pwd_l3).getVisibility() == View.VISIBLE;
			}
		});
		type(f, R.id.my_username, "650102199203030112");
		type(f, R.id.pwd_newpsd, "new456");
		type(f, R.id.pwd_newpsd1, "new456");
		f.modifyPsd(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		open(f, LoginActivity.class);
		// Run after the screen finishes, so both logins see the changed password; the old and new
		// passwords must give 4 and 1.
		assertEquals(4, UIHelper.loginGetToken("RegisteredUser", "650102199203030112", "old123"));
		assertEquals(1, UIHelper.loginGetToken("RegisteredUser", "650102199203030112", "new456"));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		register("13700001005", "650102199405052117", "周杰", "old123");
		FindBackPasswordActivity f = withCode("13700001005");
		// Picks a code that surely differs from the sent one: 000001 if 000000 was sent, else
		// 000000.
		type(f, R.id.pwd_code, "000000".equals(server.smsSentTo("13700001005")) ? "000001" : "000000");
		f.nextStep(null);
		waitForMessage("验证码校验失败");
		assertEquals(View.GONE, f.findViewById(R.id.pwd_l3).getVisibility());
	}

	@Test
	public void aCodeCheckThatGetsNoAnswerIsRefused() throws Exception {
		FindBackPasswordActivity f = withCode("13800138000");
		type(f, R.id.pwd_code, server.smsSentTo("13800138000"));
		// the platform can no longer be reached when the code is checked
		server.stop();
		f.nextStep(null);
		waitForMessage("验证码校验失败");
		assertEquals(View.GONE, f.findViewById(R.id.pwd_l3).getVisibility());
	}
}
