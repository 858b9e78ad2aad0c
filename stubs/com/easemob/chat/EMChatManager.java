// Stand-in for the chat service SDK's com.easemob.chat.EMChatManager (outside code, not served by any registry).
// Nothing leaves the machine: sign-in is local, conversations live in memory, and incoming messages
// arrive through deliver(EMMessage).
package com.easemob.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

/** The chat service: sign-in, per-peer conversations in memory, sending and delivering messages, listeners. */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private volatile String currentUser;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new ConcurrentHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Test hook: forgets the user, conversations and listeners, as a new process of the app would start. */
	public static void resetForTests() {
		synchronized (INSTANCE.conversations) {
			INSTANCE.currentUser = null;
			INSTANCE.conversations.clear();
		}
		INSTANCE.connectionListeners.clear();
		INSTANCE.eventListeners.clear();
	}

	/**
	 * Signs in and answers on a thread of its own, as the service does: onError(-1, ...) for an
	 * empty user name or password, else onSuccess, after telling the connection listeners onConnected.
	 */
	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				// Only empty input fails here, and any non-empty pair signs in. The EaseMob
				// service also rejects a wrong password or an unknown user.
				if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
					callback.onError(-1, "用户名或密码为空");
					return;
				}
				synchronized (conversations) {
					if (!user.equals(currentUser)) {
						conversations.clear();
					}
					currentUser = user;
				}
				for (ConnectionListener l : connectionListeners) {
					l.onConnected();
				}
				callback.onSuccess();
			}
		}).start();
	}

	/** Signs out and drops the conversations kept in memory. */
	public void logout() {
		synchronized (conversations) {
			currentUser = null;
			conversations.clear();
		}
	}

	/** The signed-in user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** Test hook: ends the connection with this error, e.g. "conflict" when another device logged in. */
	public void disconnect(String error) {
		for (ConnectionListener l : connectionListeners) {
			l.onDisConnected(error);
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Called when an activity comes to the front; nothing to do here. */
	public void activityResumed() {
	}

	/** True when a user is signed in. */
	public boolean updateCurrentUserNick(String nick) {
		// The nick is ignored here, whereas the EaseMob SDK stores it on the server as the name
		// shown in push notifications.
		return currentUser != null;
	}

	/** Registers the listener for the given events. */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/** The conversation with this peer, created empty when there is none yet. */
	public EMConversation getConversation(String user) {
		synchronized (conversations) {
			EMConversation c = conversations.get(user);
			if (c == null) {
				c = new EMConversation();
				conversations.put(user, c);
			}
			return c;
		}
	}

	/**
	 * Keeps the message in the conversation with its receiver and answers on the caller's thread:
	 * onSuccess when a user is signed in, else onError(-2, ...) with the message's status FAIL.
	 */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		String user = currentUser;
		if (msg.getFrom() == null) {
			msg.setFrom(user);
		}
		msg.status = user == null ? EMMessage.Status.FAIL : EMMessage.Status.SUCCESS;
		getConversation(msg.getTo()).addMessage(msg);
		if (user == null) {
			callback.onError(-2, "未登录");
		} else {
			callback.onSuccess();
		}
	}

	/**
	 * Test hook, as no one else is on this service: delivers an incoming message. Keeps it unread
	 * in the conversation with its sender (getFrom) and tells the listeners registered for
	 * EventNewMessage, on the caller's thread.
	 */
	public void deliver(EMMessage msg) {
		msg.direct = EMMessage.Direct.RECEIVE;
		msg.status = EMMessage.Status.SUCCESS;
		msg.setUnread(true);
		if (msg.getTo() == null) {
			msg.setReceipt(currentUser);
		}
		getConversation(msg.getFrom()).addMessage(msg);
		EMNotifierEvent event = new EMNotifierEvent(msg);
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
			if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
				e.getKey().onEvent(event);
			}
		}
	}
}
