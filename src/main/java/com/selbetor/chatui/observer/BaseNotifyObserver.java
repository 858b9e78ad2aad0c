/*
 * Holds one app-wide Observable. notifyChange posts to the main thread, where the changed flag is
 * set and observers are called with the data.
 */
package com.selbetor.chatui.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * The one Observable the main screen and the side menu watch: it passes on new notifications
 * (AppNotificationMessage) and order changes (Order).
 */
public class BaseNotifyObserver extends Observable {
	private static final BaseNotifyObserver INSTANCE = new BaseNotifyObserver();
	/**
	 * Bound to the main looper, so observers always run there whatever thread notifies.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BaseNotifyObserver() {
	}

	public static BaseNotifyObserver getInstance() {
		return INSTANCE;
	}

	/** Tells every observer about data, on the main thread, since observers touch views. */
	public void notifyChange(final Object data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// notifyObservers does nothing unless the flag is set, so both calls run together
				// in the posted task.
				setChanged();
				notifyObservers(data);
			}
		});
	}
}
