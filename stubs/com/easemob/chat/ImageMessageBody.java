// Stand-in for the chat service SDK's com.easemob.chat.ImageMessageBody (outside code, not served by any registry).
package com.easemob.chat;

import java.io.File;

/** Picture content of a chat message: a local image file. */
public class ImageMessageBody extends MessageBody {
	private final File file;

	public ImageMessageBody(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getLocalUrl() {
		return file.getAbsolutePath();
	}
}
