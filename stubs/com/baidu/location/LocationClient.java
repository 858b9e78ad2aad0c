// Stand-in for the location SDK's com.baidu.location.LocationClient (outside code, not served by any registry).
// The device's place comes from the Java system properties location.province and location.city
// (and, optionally, location.district); with neither province nor city set there is no location.
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;

/** Locates the device from system properties and tells its listeners. */
public class LocationClient {
	/** requestLocation: the location was delivered. */
	private static final int REQUEST_DELIVERED = 0;
	/** requestLocation: the client is not started. */
	private static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation: no location is known (neither property set); nothing was delivered. */
	private static final int REQUEST_NO_LOCATION = 2;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Delivers the location to the listeners on the caller's thread when one is set. Returns
	 * 0 when delivered, 1 when the client is not started, 2 when no location is set.
	 */
	public int requestLocation() {
		if (!started) {
			return REQUEST_NOT_STARTED;
		}
		String province = System.getProperty("location.province");
		String city = System.getProperty("location.city");
		// Code 2 here means that neither property is set, and with no listeners registered the
		// method still returns 0. In the Baidu SDK, code 2 means that no listener is registered.
		if (province == null && city == null) {
			return REQUEST_NO_LOCATION;
		}
		BDLocation loc = new BDLocation(province, city, System.getProperty("location.district"), option.needAddress);
		// Listeners run before requestLocation returns, whereas the Baidu SDK delivers the
		// location later, through the listener.
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(loc);
		}
		return REQUEST_DELIVERED;
	}
}
