// Stand-in for the chat service SDK's com.easemob.util.EMLog (outside code, not served by any registry).
package com.easemob.util;

import android.util.Log;

/** The chat SDK's log: writes to android.util.Log. */
public class EMLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
