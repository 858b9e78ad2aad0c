/*
 * Holds the name, relationship and phone number of one emergency contact. Patient keeps two of
 * these, and no field is checked here.
 */
package com.selbetor.shared.datamodel;

/** An emergency contact of a patient. */
public class ContactPerson implements java.io.Serializable {
	private String name;
	private String relationship;
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
