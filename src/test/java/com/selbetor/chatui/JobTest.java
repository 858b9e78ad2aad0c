package com.selbetor.chatui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.platformstub.PlatformStubServer;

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

	@Before
	public void pointAppAtStandIn() throws Exception {
		if (server == null) {
			server = PlatformStubServer.start(0);
		}
		AppPatientApplication.getInstance().setServerHost(
				"http://127.0.0.1:" + server.getPort() + PlatformStubServer.ROOT);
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
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.selbetor.chatui.patient.R.id.username, ID_CARD);
		type(login, com.selbetor.chatui.patient.R.id.password, PASSWORD);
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
}
