// Stand-in for the chat service SDK's com.easemob.chat.MessageBody (outside code, not served by any registry).
package com.easemob.chat;

/** Content of a chat message (TextMessageBody, ImageMessageBody). */
public abstract class MessageBody {
}
