/*
 * Checks how incoming chat messages are routed, feeding each one through EMChatManager's deliver.
 * A notice from AppAdmin is saved through AppNotificationMessageDao and passed to
 * BaseNotifyObserver's observers. An order event from AppAdmin is not saved. A message from
 * another sender raises a status-bar notification only when no screen is pushed onto the helper.
 * tearDown resets the shared chat state and database after each test.
 */
package com.selbetor.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.observer.BaseNotifyObserver;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming chat messages: platform notices become stored notifications, others a status-bar notice. */
@RunWith(RobolectricTestRunner.class)
public class DemoHXSDKHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Each test starts as a new process would: a fresh chat service and helper, the database closed. */
	@After
	public void tearDown() {
		EMChatManager.resetForTests();
		AppPatientApplication.hxSDKHelper = new DemoHXSDKHelper();
		DbOpenHelper.getInstance(app, null).closeDB();
	}

	/**
	 * A received text message with the given sender and body and no attributes.
	 */
	private EMMessage text(String from, String body) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(body));
		return m;
	}

	@Test
	public void platformNoticeIsStoredUnderItsTitleAndObserversAreTold() {
		// A one-slot array lets the anonymous observer hand back the object it was told about.
		final Object[] seen = new Object[1];
		Observer observer = new Observer() {
			@Override
			public void update(Observable o, Object data) {
				seen[0] = data;
			}
		};
		BaseNotifyObserver.getInstance().addObserver(observer);
		// The body is the notice code and the attributes carry its payload. message is stored as
		// the notification text, and askStatus is mapped to the enum value checked below.
		EMMessage m = text("AppAdmin", "Prefer_Doctor_Request");
		m.setAttribute("message", "110105194912310021");
		m.setAttribute("askStatus", "ASK");
		EMChatManager.getInstance().deliver(m);
		// Runs whatever delivery posted to the main thread before the observer is removed and the
		// table is read.
		shadowOf(Looper.getMainLooper()).idle();
		BaseNotifyObserver.getInstance().deleteObserver(observer);

		List<AppNotificationMessage> list = new AppNotificationMessageDao(app, null).getMessagesList();
		assertEquals(1, list.size());
		assertEquals("首选医生请求", list.get(0).getSubject());
		assertEquals("110105194912310021", list.get(0).getMessage());
		assertSame(AppNotificationMessage.NotifyDoctorAskStatus.ASK, list.get(0).getAskStatus());
		// The observer was given the same notification that was stored, matched by message id.
		assertEquals(list.get(0).getMessageID(), ((AppNotificationMessage) seen[0]).getMessageID());
	}

	@Test
	public void orderEventsAreNotNotifications() {
		EMChatManager.getInstance().deliver(text("AppAdmin", "ORDER_COMPLETED"));
		assertEquals(0, new AppNotificationMessageDao(app, null).getMessagesList().size());
	}

	@Test
	public void doctorMessageShowsAStatusBarNoticeOnlyWithoutAChatScreenInFront() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		EMChatManager.getInstance().deliver(text("doctor1", "你好"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Clears the first notification so the next count covers only the message delivered while
		// a screen is pushed.
		nm.cancelAll();
		DemoHXSDKHelper helper = (DemoHXSDKHelper) HXSDKHelper.getInstance();
		// A plain Activity that has only been created is enough; pushActivity alone tells the
		// helper a screen is in front.
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).get();
		helper.pushActivity(screen);
		EMChatManager.getInstance().deliver(text("doctor1", "在吗"));
		helper.popActivity(screen);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
