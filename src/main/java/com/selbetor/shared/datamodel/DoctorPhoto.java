/*
 * Pairs photo bytes with their version, a boxed Long that can be null.
 */
package com.selbetor.shared.datamodel;

/** The photo of a doctor; version grows with each upload. */
public class DoctorPhoto implements java.io.Serializable {
	private Long version;
	private byte[] photo;

	public Long getVersion() {
		return version;
	}

	public byte[] getPhoto() {
		return photo;
	}
}
