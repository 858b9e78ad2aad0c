/*
 * Carries one uploaded photo with its description. A client sets patientId, description and photo,
 * while id and createTime have getters only.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A photo (test sheet, prescription) uploaded for a patient. */
public class PatientUploadPhoto implements java.io.Serializable {
	private Long id;
	private String patientId;
	private String description;
	/**
	 * Raw image bytes, which GsonHelper.customGson writes as one Base64 string.
	 */
	private byte[] photo;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getDescription() {
		return description;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
