// Stand-in for the chat service SDK's com.easemob.EMEventListener (outside code, not served by any registry).
package com.easemob;

/** Receives chat events registered with EMChatManager.registerEventListener. */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
