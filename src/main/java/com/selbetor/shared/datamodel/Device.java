/*
 * Carries only the device's serial number, which getSerialNo reads.
 */
package com.selbetor.shared.datamodel;

/** The ECG device bound to a user. */
public class Device implements java.io.Serializable {
	private String serialNo;

	public String getSerialNo() {
		return serialNo;
	}
}
