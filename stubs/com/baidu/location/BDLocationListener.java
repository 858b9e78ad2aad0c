// Stand-in for the location SDK's com.baidu.location.BDLocationListener (outside code, not served by any registry).
package com.baidu.location;

/** Receives the locations a LocationClient delivers. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
