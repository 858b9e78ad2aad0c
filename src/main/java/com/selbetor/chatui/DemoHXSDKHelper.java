/*
 * Sorts every new and offline chat message the service delivers. Text from the admin account
 * becomes a stored notification. Messages from other senders raise a status-bar notice only when
 * no screen has pushed itself. Screens call pushActivity in onResume and popActivity in onPause,
 * so the list holds only the screens in front. It is a copy-on-write list so the listener can read
 * it while screens change it. saveNotification builds the record from the message's attributes,
 * writes it under the current user's name, then tells the observer.
 */
package com.selbetor.chatui;

import android.app.Activity;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.observer.BaseNotifyObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's chat helper. Text messages from the platform account "AppAdmin" are notifications:
 * the body is the subject code, the attributes "message", "doctorIdCardNo", "patientIdCardNo",
 * "testTime" (ms) and "askStatus" (ASK or UNASK) fill the rest. They are stored for the user, with
 * the subject's Chinese title, and BaseNotifyObserver is told. Order events (other "ORDER_" codes)
 * are left to the order screens. Any other message is shown by the notifier unless a screen that
 * handles chat events itself (pushActivity) is in front.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	public static final String ADMIN = "AppAdmin";
	/**
	 * Maps a subject code to the title shown to the user. A code not listed is shown as itself,
	 * and an unlisted code starting with "ORDER_" is dropped.
	 */
	private static final Map<String, String> TITLES = new HashMap<String, String>();
	static {
		TITLES.put("Prefer_Doctor_Request", "首选医生请求");
		TITLES.put("NEW_TESTED_DATA", "自动诊断报告");
		TITLES.put("ORDER_REJECTED", "医生拒绝问诊");
		TITLES.put("Ecg__Manual_Diagnosis_Result", "紧急复核结果");
		TITLES.put("Ecg__Regular_Check_Request", "首选医生复核结果");
		TITLES.put("Ecg__Free_Check_Request", "专职医生复核结果");
		TITLES.put("Manual_Diagnosis", "复核扣费");
		TITLES.put("Order_Diagnosis", "咨询扣费");
	}

	private final List<Activity> activityList = new CopyOnWriteArrayList<Activity>();

	private final EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			EMMessage message = (EMMessage) event.getData();
			// Admin messages never reach the notifier, and admin messages with a non-text body are
			// dropped altogether.
			if (ADMIN.equals(message.getFrom())) {
				if (message.getBody() instanceof TextMessageBody) {
					saveNotification(message);
				}
			} else if (activityList.isEmpty()) {
				getNotifier().onNewMsg(message);
			}
		}
	};

	@Override
	protected void initEventListener() {
		EMChatManager.getInstance().registerEventListener(eventListener,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage });
	}

	/** A screen in front that handles chat events itself; paired with popActivity. */
	public void pushActivity(Activity activity) {
		// The contains check keeps each activity in the list once, so a single popActivity removes
		// it even if pushActivity ran twice.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	private void saveNotification(EMMessage message) {
		String code = ((TextMessageBody) message.getBody()).getMessage();
		// Example: "ORDER_REJECTED" is in TITLES and is saved. Any other code starting with
		// "ORDER_" returns here before the message is touched.
		if (code.startsWith("ORDER_") && !TITLES.containsKey(code)) {
			return;
		}
		// Only messages that will be stored are marked read; skipped order codes keep their unread
		// state.
		message.setUnread(false);
		AppNotificationMessage msg = new AppNotificationMessage();
		msg.setSubject(TITLES.containsKey(code) ? TITLES.get(code) : code);
		msg.setMessage(message.getStringAttribute("message", null));
		msg.setMessageID(message.getMsgId());
		msg.setMsgDoctorIdCardNo(message.getStringAttribute("doctorIdCardNo", null));
		msg.setMsgPatientIdCardNo(message.getStringAttribute("patientIdCardNo", null));
		// A missing testTime gives 0. Otherwise the attribute must hold a decimal number of
		// milliseconds, or parseLong throws.
		msg.setTestTime(Long.parseLong(message.getStringAttribute("testTime", "0")));
		// Only the exact string "ASK" sets the status; any other value, or no attribute, leaves
		// the record's default.
		if ("ASK".equals(message.getStringAttribute("askStatus", null))) {
			msg.setAskStatus(AppNotificationMessage.NotifyDoctorAskStatus.ASK);
		}
		msg.setTime(message.getMsgTime());
		// The record is stored under the logged-in user's name.
		new AppNotificationMessageDao(appContext, AppPatientApplication.getInstance().getUserName())
				.saveMessage(msg);
		// Observers are told after the write, so a screen that reloads from the DAO on this event
		// finds the new record.
		BaseNotifyObserver.getInstance().notifyChange(msg);
	}
}
