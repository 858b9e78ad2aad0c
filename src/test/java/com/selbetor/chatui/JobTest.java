/*
 * Base class for end-to-end tests that drive the app's screens under Robolectric. Each test gets a
 * new PlatformStubServer on a free port. Before a test, the old server is stopped, the app's
 * server host is set to the new one and the live threads are recorded. After a test, threads
 * started since then get time to finish before the chat service, helper and database are reset.
 * Subclasses log in, open screens from the intents they started and wait on the main looper for
 * background results. They also read toasts and dialogs, and call the platform through UIHelper's
 * REST adapter to check what the app stored.
 */
package com.selbetor.chatui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.activity.profile.MyPatientActivity;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.platformstub.PlatformStubServer;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.selbetor.ws.client.order.OrderList;
import com.selbetor.ws.client.order.SelbeTorOrder;
import com.selbetor.ws.client.registereduser.SelbeTorRegisteredUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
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
	/**
	 * Static, so one server lives from a test's start until the next test's set-up stops it.
	 */
	protected static PlatformStubServer server;
	/** The threads that stood before the test began. */
	private Set<Thread> threadsBefore;

	/**
	 * Each test ends as the app's process would: the chat service and its helper start afresh next time.
	 * First the threads the test started and that are still at work may finish (up to 15 s), and what they
	 * post runs on the main looper while the test's app still stands; threads that only sleep or wait are left.
	 */
	@After
	public void freshChatService() throws Exception {
		// Polls for up to 15 seconds, 20 ms apart. The loop ends early only once two checks, one
		// on each side of a looper idle, both find no new thread at work, because running posted
		// work can start more threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			boolean atWork = threadsAtWork();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (!atWork && !threadsAtWork()) {
				break;
			}
			Thread.sleep(20);
		}
		// The reset comes after the wait, so a thread still finishing does not post into the fresh
		// chat service.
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
		// Port 0 lets the server pick a free port, read back through getPort to build the app's
		// host URL.
		server = PlatformStubServer.start(0);
		AppPatientApplication.getInstance().setServerHost(
				"http://127.0.0.1:" + server.getPort() + PlatformStubServer.ROOT);
		// Recorded after the server starts, so the server's own threads count as existing and
		// never hold up the after-test wait.
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/** Whether a thread the test started is running or waiting for a lock (not sleeping or waiting). */
	private boolean threadsAtWork() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Thread.State state = t.getState();
			// NEW, WAITING and TIMED_WAITING threads are not counted, so idle pool threads never
			// hold up teardown; getAllStackTraces lists only live threads.
			if (!threadsBefore.contains(t) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks and threads answer on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The looper is idled before each check, so work already posted is seen at once. After the
		// deadline the condition is checked once more, and fail throws only if that check is
		// false.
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
		// Peeking does not consume the intent, so logIn and open can both read the same one.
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
		// setup creates and resumes the screen, so its fields exist before typing.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, idCard);
		type(login, R.id.password, password);
		// Calls the screen's login handler directly in place of a button click, with null as the
		// view.
		login.login(null);
		// Both must hold: a stored user without a started screen, or the reverse, keeps waiting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppPatientApplication.getInstance().getRegisteredUser() != null && started(login) != null;
			}
		});
		// A login that started any screen but the main one fails here.
		assertEquals(MainFunctionActivity.class.getName(), started(login).getComponent().getClassName());
		return login;
	}

	/** The message of the dialog shown last (prompts, alerts), or null. */
	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog without the standard message view yields null.
		TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	protected static Application app() {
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
		// Builds the screen from that very intent so its extras reach it, then sets it up.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Waits until the latest toast or dialog says text. */
	protected static void waitForMessage(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// text is the receiver of equals, so a null toast or dialog text simply does not
				// match.
				return text.equals(toastText()) || text.equals(dialogMessage());
			}
		});
	}

	/** Registers an account through UIHelper's calls as RegisterActivity makes them, reading the SMS code off the phone. */
	protected static RegisteredUser register(String phone, String idCard, String name, String password) {
		// Asks for a register SMS, reads the code the server recorded as sent to the phone and
		// verifies it. The smsId then serves as the secret of the AppUserRegister token that
		// registration requires.
		String smsId = UIHelper.getRegisterVerifyCode(phone).getValue();
		UIHelper.VerifyCode(server.smsSentTo(phone), smsId);
		RegisteredUser u = new RegisteredUser();
		u.setIdCardNo(idCard);
		u.setCellPhone(phone);
		u.setName(name);
		// Stores the MD5 of the password, the same form the token call takes as its secret when
		// logging in.
		u.setPassword(MD5Util.md5(password));
		return UIHelper.getRestAdapter().create(SelbeTorRegisteredUser.class)
				.registerRegisteredUser("Bearer " + UIHelper.regisAuthToken("AppUserRegister", phone, smsId).getAccess_token(), u);
	}

	/** The text of the toast shown last: a plain one, or the app's own toast view (UIHelper.showToast). */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// A toast without a view, or whose view lacks my_toast_msg, falls back to the plain toast
		// text, which may be null.
		View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.my_toast_msg);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The user's orders on the platform (with this doctor when given), queried as the order screens query them. */
	protected static OrderList platformOrders(String doctorId) {
		// Only the user and the doctor filter the query; the remaining filters and paging are
		// null.
		return UIHelper.getRestAdapter().create(SelbeTorOrder.class)
				.query("Bearer " + UIHelper.getAuthToken("RegisteredUser").getAccess_token(), ID_CARD,
						doctorId, null, null, null, null, null, null, null, null);
	}

	/** The user's order with this id on the platform, or null. */
	protected static Order platformOrder(long id) {
		// A linear scan over all of the user's orders, unfiltered by doctor.
		for (Order o : platformOrders(null)) {
			if (o.getId() == id) {
				return o;
			}
		}
		return null;
	}

	/** Opens the patient list from the main screen; the row of the named patient (its buttons open that patient's screens). */
	protected View patientRow(String name) throws Exception {
		MainFunctionActivity main = mainScreen();
		// Opens the patient list as a tap on the main screen would, with null as the view.
		main.onCaseClicked(null);
		Activity list = open(main, MyPatientActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.patient_lists);
		// getView with a null convert view builds each row fresh from the adapter, so rows beyond
		// the visible ones are checked too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(text(row, R.id.patients_item_name))) {
				return row;
			}
		}
		throw new AssertionError("no patient " + name);
	}

	/** Waits until the list has an adapter showing the given number of rows. */
	protected static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				return a != null && a.getCount() == rows;
			}
		});
	}

	/** The text of the TextView with this id inside the view. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Delivers a notice from the platform account, as the chat service does; attributes come as name, value pairs. */
	protected static void notice(String code, String... attributes) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom("AppAdmin");
		m.addBody(new TextMessageBody(code));
		// Attributes must come in pairs: an odd count throws ArrayIndexOutOfBoundsException at the
		// last name.
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		EMChatManager.getInstance().deliver(m);
	}

	/** Writes a small PNG picture to the file. */
	protected static void writePicture(File f) throws Exception {
		// Creates missing parent folders first; an 8 by 8 bitmap is enough for a valid PNG file.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Answers the screen's last started image-pick Intent with a small picture from the app's cache dir. */
	protected static void answerPick(Activity screen) throws Exception {
		// The screen must already have started the pick request. The file's URI goes back as the
		// result data, where a picker puts the chosen image.
		Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		File f = new File(screen.getCacheDir(), "picked.png");
		writePicture(f);
		// receiveResult finds the request code of that intent and calls the screen's
		// onActivityResult with RESULT_OK.
		Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}
}
