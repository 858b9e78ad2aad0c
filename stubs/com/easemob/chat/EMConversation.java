// Stand-in for the chat service SDK's com.easemob.chat.EMConversation (outside code, not served by any registry).
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The messages exchanged with one peer, in memory, oldest first. */
public class EMConversation {
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	void addMessage(EMMessage msg) {
		messages.add(msg);
	}

	/** The live list of messages, oldest first. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** The message with this id, or null. */
	public EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.getMsgId().equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	/** The newest message, or null when there is none. */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** How many messages are unread. */
	public int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages) {
			if (m.isUnread()) {
				n++;
			}
		}
		return n;
	}

	/** Marks every message read. */
	public void markAllMessagesAsRead() {
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
	}
}
