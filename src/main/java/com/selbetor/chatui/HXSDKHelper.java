/*
 * Holds the single chat helper the app uses and the notifier it shows new messages through. The
 * constructor records the instance, so getInstance returns null until a subclass is made. onInit
 * must run before getNotifier or appContext is used, since it creates both and only then calls the
 * subclass's initEventListener.
 */
package com.selbetor.chatui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.selbetor.chatui.patient.R;

/**
 * The app's link to the chat service: one instance, made with the application and set up by
 * onInit, with the notifier that tells the user about new chat messages.
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	protected Context appContext;
	private HXNotifier notifier;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		// The application context is kept instead of the caller's, so neither the helper nor the
		// notifier holds a screen alive.
		appContext = context.getApplicationContext();
		notifier = new HXNotifier(appContext);
		initEventListener();
	}

	/** Starts listening to the chat service. */
	protected abstract void initEventListener();

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Shows a new chat message in the status bar. */
	@SuppressWarnings("deprecation")
	public static class HXNotifier {
		private static final String CHANNEL = "chat";
		/**
		 * A fixed id, so each new message replaces the previous notice instead of adding another.
		 */
		private static final int NOTIFY_ID = 341;
		private final Context context;

		HXNotifier(Context context) {
			this.context = context;
		}

		public void onNewMsg(EMMessage message) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From Android 8 on, a notification needs a channel; creating one with an existing id
			// does not add a second.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, "聊天消息",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message.getFrom() + " 发来一条新消息")
					.setWhen(message.getMsgTime()).setAutoCancel(true);
			nm.notify(NOTIFY_ID, builder.build());
		}
	}
}
