/*
 * Pairs the measured value with a BloodSugarType telling when in the day it was taken, and with
 * when it was recorded.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A blood sugar reading. */
public class BloodSugar implements java.io.Serializable {
	private BloodSugarType type;
	private double number;
	private Date createTime;

	public BloodSugarType getType() {
		return type;
	}

	public double getNumber() {
		return number;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
