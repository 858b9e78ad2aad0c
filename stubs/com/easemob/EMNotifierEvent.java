// Stand-in for the chat service SDK's com.easemob.EMNotifierEvent (outside code, not served by any registry).
package com.easemob;

/** A chat event, carrying its data (the EMMessage for a new message); Event names the kinds. */
public class EMNotifierEvent {
	/** Kinds of chat events. */
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}

	private final Object data;

	public EMNotifierEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
