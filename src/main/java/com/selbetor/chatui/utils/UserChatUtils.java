/*
 * saveChat reads every message of the chat with the given name from the EaseMob chat manager. It
 * hands them to an EMMessageDao opened for the logged-in user, to store under the order id; a null
 * name does nothing.
 */
package com.selbetor.chatui.utils;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.db.EMMessageDao;

/**
 * Files the chat with a doctor under a finished order, so the order's history can be read later.
 */
public class UserChatUtils {

	/** Stores every message of the conversation with doctorEaseName under orderId. */
	public static void saveChat(Context context, String doctorEaseName, long orderId) {
		if (doctorEaseName == null) {
			return;
		}
		new EMMessageDao(context, AppPatientApplication.getInstance().getUserName()).saveMessages(
				doctorEaseName,
				EMChatManager.getInstance().getConversation(doctorEaseName).getAllMessages(),
				orderId);
	}
}
