/*
 * Keeps every open screen in one stack so the app can close all of them together. Screens add
 * themselves when created and remove themselves when destroyed. finishAllActivity walks a copy of
 * the stack. A single shared instance is made on first use.
 */
package com.selbetor.chatui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities, so that all of them can be closed at once.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * Synchronized so that two threads asking at the same moment cannot make two instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Takes the activity off the stack (when it is destroyed). */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every activity on the stack that is not finishing yet, and empties it. */
	public void finishAllActivity() {
		// Iterates over a copy so the stack can change during the loop without disturbing it.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/** Leaves the app: every open activity is finished; the process is left to the system. */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
