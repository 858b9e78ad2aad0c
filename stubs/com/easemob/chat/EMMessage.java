// Stand-in for the chat service SDK's com.easemob.chat.EMMessage (outside code, not served by any registry).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.easemob.exceptions.EaseMobException;

/** One chat message: type, body, sender, receiver, time, read state and named attributes. */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String from;
	private String to;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message to send, from the logged-in user; its receiver is set with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** A received message, unread; its sender is set with setFrom. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.to = EMChatManager.getInstance().getCurrentUser();
		m.unread = true;
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/** Sets the receiver. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The attribute as text; throws when it is not set. */
	public String getStringAttribute(String name) throws EaseMobException {
		Object v = attributes.get(name);
		if (v == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return v.toString();
	}

	public String getStringAttribute(String name, String def) {
		Object v = attributes.get(name);
		return v == null ? def : v.toString();
	}

	public boolean getBooleanAttribute(String name, boolean def) {
		Object v = attributes.get(name);
		// setAttribute here stores only Strings, so v is never a Boolean and def is always
		// returned. The EaseMob SDK also has setAttribute(String, boolean), whose value this
		// method reads.
		return v instanceof Boolean ? (Boolean) v : def;
	}
}
