// Stand-in for the chat service SDK's com.easemob.chat.TextMessageBody (outside code, not served by any registry).
package com.easemob.chat;

/** Text content of a chat message. */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
