/*
 * Keeps the time of the last lone Back press for one activity; a second press within two seconds
 * asks AppManager to exit.
 */
package com.selbetor.chatui.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbetor.chatui.AppManager;

/**
 * Back pressed twice within two seconds leaves the app; the first press only says so.
 */
public class DoubleClickExitHelper {
	private final Activity activity;
	/**
	 * 0 means no press yet.
	 */
	private long firstPress;

	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	/** Always handles the key it is given. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long now = System.currentTimeMillis();
		// A press 2000 ms or more after the last one starts a new window and shows the hint again.
		if (firstPress != 0 && now - firstPress < 2000) {
			AppManager.getAppManager().AppExit(activity);
		} else {
			firstPress = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
