/*
 * Tests registration reached through the login screen's quick-register action. filledIn completes
 * every field validly, including the SMS code read back from the test server, so each test changes
 * only the field or step it tests. OTHER_ID is used only where registration must fail, and those
 * tests end by checking the ID is still "useable", so no half-made account is left.
 */
package com.selbetor.chatui.activity.profile;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Gender;
import com.selbetor.shared.datamodel.RegisteredUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 3: registering with phone, SMS code, ID card, name and password, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends JobTest {
	/**
	 * NEW_ID is the one ID expected to register; OTHER_ID must never end up registered.
	 */
	private static final String NEW_ID = "650102199001010113", OTHER_ID = "650102199102020118";

	/** The register screen as the login screen opens it, filled in, with the code sent to phone. */
	private RegisterActivity filledIn(String phone, String id) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.quickRegister(null);
		RegisterActivity reg = open(login, RegisterActivity.class);
		type(reg, R.id.register_phone, phone);
		click(reg, R.id.register_phone_ceribtn);
		waitForMessage("验证码已经发送");
		// The code typed is the one the test server recorded for this phone, so this step only
		// passes after the send button has asked for a code.
		type(reg, R.id.register_phone_cerinum, server.smsSentTo(phone));
		type(reg, R.id.username_idcard, id);
		type(reg, R.id.user_name, "李明");
		type(reg, R.id.password, "pass99");
		type(reg, R.id.confirm_password, "pass99");
		((CheckBox) reg.findViewById(R.id.register_agree_cb)).setChecked(true);
		return reg;
	}

	@Test
	public void registersAndReturnsToLoginWithTheIdCardFilledIn() throws Exception {
		RegisterActivity reg = filledIn("13700001001", NEW_ID);
		click(reg, R.id.register_btn);
		waitForMessage("注册成功");
		// After a success, the login screen is opened from the register screen, and its ID field
		// comes prefilled with the new ID.
		LoginActivity login = open(reg, LoginActivity.class);
		assertEquals(NEW_ID, ((EditText) login.findViewById(R.id.username)).getText().toString());
		// The test expects 1 from loginGetToken for the new ID and password, the same value the
		// password tests expect for a valid login.
		assertEquals(1, UIHelper.loginGetToken("RegisteredUser", NEW_ID, "pass99"));
		RegisteredUser u = UIHelper.getRegisteredUser(NEW_ID);
		assertEquals("李明", u.getName());
		assertEquals("13700001001", u.getCellPhone());
		assertEquals(Gender.male, u.getGender());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		RegisterActivity reg = filledIn("13700001002", OTHER_ID);
		// Picks a code that is sure to differ from the sent one: "000001" if the sent code is
		// "000000", and "000000" otherwise.
		type(reg, R.id.register_phone_cerinum, "000000".equals(server.smsSentTo("13700001002")) ? "000001" : "000000");
		click(reg, R.id.register_btn);
		waitForMessage("您输入的验证码错误");
		assertEquals("useable", UIHelper.checkIDExistNoToken(OTHER_ID).getName());
	}

	@Test
	public void emptyRequiredFieldsAreRefused() throws Exception {
		RegisterActivity reg = filledIn("13700001003", OTHER_ID);
		// fields and says pair by index: blanking field i must raise message i.
		int[] fields = {R.id.register_phone, R.id.register_phone_cerinum, R.id.username_idcard, R.id.user_name, R.id.password};
		String[] says = {"手机号码不能为空", "请输入验证码", "身份证号不能为空！", "真实姓名不能为空", "密码不能为空！"};
		// Each field is blanked alone and restored before the next, so every refusal comes from
		// that one empty field.
		for (int i = 0; i < fields.length; i++) {
			EditText f = (EditText) reg.findViewById(fields[i]);
			String text = f.getText().toString();
			f.setText("");
			click(reg, R.id.register_btn);
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
			f.setText(text);
		}
		// "useable" means the platform still holds no account with this ID, so none of the five
		// refusals registered anything.
		assertEquals("useable", UIHelper.checkIDExistNoToken(OTHER_ID).getName());
	}
}
