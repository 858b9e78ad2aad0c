// Stand-in for the chat service SDK's com.easemob.EMNotifierEvent (outside code, not served by any registry).
package com.easemob;

/** A chat event: its kind and its data (the EMMessage for a new message). */
public class EMNotifierEvent {
	/** Kinds of chat events. */
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
