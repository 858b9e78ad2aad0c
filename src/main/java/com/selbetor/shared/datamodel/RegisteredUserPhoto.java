/*
 * Carries a user photo. The client sets idCardNo and photo, while version can only be read back.
 */
package com.selbetor.shared.datamodel;

/** The photo of a registered user; version grows with each upload. */
public class RegisteredUserPhoto implements java.io.Serializable {
	private String idCardNo;
	private Long version;
	private byte[] photo;

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public Long getVersion() {
		return version;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
