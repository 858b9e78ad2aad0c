package com.selbetor.chatui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.platformstub.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Base of the job tests: the platform stand-in runs in-process on a free port and the app is pointed at
 * it; helpers wait for the app's background work and log in through the login screen as a user does.
 */
public abstract class JobTest {
	/** The seed account of the stand-in (stubs/platform-seed.json). */
	protected static final String ID_CARD = "110105198506120018";
	protected static final String PASSWORD = "abc123";
	protected static PlatformStubServer server;

	/** Each test ends as the app's process would: the chat service and its helper start afresh next time. */
	@After
	public void freshChatService() {
		EMChatManager.resetForTests();
		AppPatientApplication.hxSDKHelper = new DemoHXSDKHelper();
		DbOpenHelper.getInstance(app(), null).closeDB();
	}

	@Before
	public void pointAppAtStandIn() throws Exception {
		// a fresh stand-in for every test: no test sees the orders, payments or accounts another one made
		if (server != null) {
			server.stop();
		}
		server = PlatformStubServer.start(0);
		AppPatientApplication.getInstance().setServerHost(
				"http://127.0.0.1:" + server.getPort() + PlatformStubServer.ROOT);
	}

	/** Closes the user's local database: the next test opens its own (each test has its own files). */
	@org.junit.After
	public void closeLocalDatabase() {
		com.selbetor.chatui.db.DbOpenHelper.getInstance(app(), null).closeDB();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks and threads answer on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		return Shadows.shadowOf(activity).peekNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	/** Logs in on the login screen with the seed account and returns the login screen once it moved on. */
	protected LoginActivity logIn() throws Exception {
		return logIn(ID_CARD, PASSWORD);
	}

	/** Logs in on the login screen with the given account and returns the login screen once it moved on. */
	protected LoginActivity logIn(String idCard, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.selbetor.chatui.patient.R.id.username, idCard);
		type(login, com.selbetor.chatui.patient.R.id.password, password);
		login.login(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppPatientApplication.getInstance().getRegisteredUser() != null && started(login) != null;
			}
		});
		assertEquals(MainFunctionActivity.class.getName(), started(login).getComponent().getClassName());
		return login;
	}

	/** The message of the dialog shown last (prompts, alerts), or null. */
	protected static String dialogMessage() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.TextView m = d == null ? null : (android.widget.TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in and opens the main screen the login screen started. */
	protected MainFunctionActivity mainScreen() throws Exception {
		return open(logIn(), MainFunctionActivity.class);
	}

	/** Opens the screen started last from its Intent, after checking it is the expected one. */
	protected static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent i = started(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Waits until the latest toast or dialog says text. */
	protected static void waitForMessage(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toastText()) || text.equals(dialogMessage());
			}
		});
	}

	/** Registers an account through UIHelper's calls as RegisterActivity makes them, reading the SMS code off the phone. */
	protected static com.selbetor.shared.datamodel.RegisteredUser register(String phone, String idCard, String name,
			String password) {
		String smsId = com.selbetor.chatui.utils.UIHelper.getRegisterVerifyCode(phone).getValue();
		com.selbetor.chatui.utils.UIHelper.VerifyCode(server.smsSentTo(phone), smsId);
		com.selbetor.shared.datamodel.RegisteredUser u = new com.selbetor.shared.datamodel.RegisteredUser();
		u.setIdCardNo(idCard);
		u.setCellPhone(phone);
		u.setName(name);
		u.setPassword(com.selbetor.shared.datamodel.util.MD5Util.md5(password));
		return com.selbetor.chatui.utils.UIHelper.getRestAdapter().create(com.selbetor.ws.client.registereduser.SelbeTorRegisteredUser.class)
				.registerRegisteredUser("Bearer " + com.selbetor.chatui.utils.UIHelper.regisAuthToken("AppUserRegister", phone, smsId)
						.getAccess_token(), u);
	}

	/** The text of the toast shown last: a plain one, or the app's own toast view (UIHelper.showToast). */
	protected static String toastText() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		android.view.View v = t == null || t.getView() == null ? null
				: t.getView().findViewById(com.selbetor.chatui.patient.R.id.my_toast_msg);
		return v != null ? ((android.widget.TextView) v).getText().toString()
				: org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The user's orders on the platform (with this doctor when given), queried as the order screens query them. */
	protected static com.selbetor.ws.client.order.OrderList platformOrders(String doctorId) {
		return com.selbetor.chatui.utils.UIHelper.getRestAdapter().create(com.selbetor.ws.client.order.SelbeTorOrder.class)
				.query("Bearer " + com.selbetor.chatui.utils.UIHelper.getAuthToken("RegisteredUser").getAccess_token(), ID_CARD,
						doctorId, null, null, null, null, null, null, null, null);
	}

	/** Opens the patient list from the main screen; the row of the named patient (its buttons open that patient's screens). */
	protected View patientRow(String name) throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onCaseClicked(null);
		Activity list = open(main, com.selbetor.chatui.activity.profile.MyPatientActivity.class);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(com.selbetor.chatui.patient.R.id.patient_lists);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((android.widget.TextView) row.findViewById(com.selbetor.chatui.patient.R.id.patients_item_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no patient " + name);
	}

	/** Waits until the screen started last is of the given class (for screens started from a background answer). */
	protected static void waitForStart(final Activity from, final Class<? extends Activity> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return started(from) != null && screen.getName().equals(started(from).getComponent().getClassName());
			}
		});
	}

	/** Writes a small PNG picture to the file. */
	protected static void writePicture(java.io.File f) throws Exception {
		f.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Answers the screen's last started image-pick Intent with a small picture from the app's cache dir. */
	protected static void answerPick(Activity screen) throws Exception {
		Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		java.io.File f = new java.io.File(screen.getCacheDir(), "picked.png");
		writePicture(f);
		Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
	}
}
