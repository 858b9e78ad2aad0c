// Stand-in for the location SDK's com.baidu.location.LocationClientOption (outside code, not served by any registry).
package com.baidu.location;

/**
 * Settings of a LocationClient. Only setIsNeedAddress changes what is delivered; the others are
 * accepted and ignored, since the stand-in has one way of locating.
 */
public class LocationClientOption {
	/** How to locate. */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}
}
