// Stand-in for the chat service SDK's com.easemob.chat.ConnectionListener (outside code, not served by any registry).
package com.easemob.chat;

/** Told of the chat connection's state; a disconnect error containing "conflict" means another device logged in. */
public interface ConnectionListener {
	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String error);

	void onReConnected();

	void onReConnecting();
}
