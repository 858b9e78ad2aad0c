/*
 * Pairs an ECG image with its patient and diagnosis time. A client can set only patientId and
 * photo, because id and diagnoseTime have getters alone.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** An ECG picture uploaded for a patient. */
public class ECGPhoto implements java.io.Serializable {
	private Long id;
	private String patientId;
	private byte[] photo;
	private Date diagnoseTime;

	public Long getId() {
		return id;
	}

	public String getPatientId() {
		return patientId;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public Date getDiagnoseTime() {
		return diagnoseTime;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
