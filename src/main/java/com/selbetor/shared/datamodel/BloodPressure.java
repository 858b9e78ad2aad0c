/*
 * Holds the systolic (high) and diastolic (low) values, the heart rate and when the reading was
 * recorded, each exposed only through a getter.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A blood pressure reading (mmHg) with the heart rate. */
public class BloodPressure implements java.io.Serializable {
	private int high;
	private int low;
	private int heartRate;
	private Date createTime;

	public int getHigh() {
		return high;
	}

	public int getLow() {
		return low;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
