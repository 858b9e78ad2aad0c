// Stand-in for the chat service SDK's com.easemob.EMCallBack (outside code, not served by any registry).
package com.easemob;

/** Answer of an asynchronous chat call (login, send). */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
