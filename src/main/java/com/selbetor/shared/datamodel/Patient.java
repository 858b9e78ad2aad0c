/*
 * Holds the personal and medical record of one patient under a registered user. It covers
 * identity, contact, body data, blood type, medical history, hospitals and two emergency contacts.
 * Most fields have a getter and a setter, but id has only a getter and updateTime only a setter.
 * RegisteredUser keeps its patients in a HashSet of this type.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** A patient (family member) bound to a registered user. */
public class Patient implements java.io.Serializable {
	private Long id;
	private String idCardNo;
	private String name;
	private String cellPhone;
	private String address;
	private Gender gender;
	private Date dateOfBirth;
	/**
	 * Height and weight are plain ints, and 0 is the default when they are unset.
	 */
	private int height;
	private int weight;
	private BloodType bloodType;
	private String medicalHistory;
	/**
	 * Starts as an empty HashSet, so a newly constructed patient needs no null check before
	 * adding. Duplicate names collapse into one entry.
	 */
	private Set<String> secHospital = new HashSet<String>();
	/**
	 * Two contact slots, and either one may be null.
	 */
	private ContactPerson emergencyContact;
	private ContactPerson emergencyContact1;
	/**
	 * Can only be set; no getter reads it back.
	 */
	private Date updateTime;

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public BloodType getBloodType() {
		return bloodType;
	}

	public void setBloodType(BloodType bloodType) {
		this.bloodType = bloodType;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}

	/**
	 * Returns the live set, not a copy, so adding through it changes this patient.
	 */
	public Set<String> getSecHospital() {
		return secHospital;
	}

	public ContactPerson getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(ContactPerson emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

	public ContactPerson getEmergencyContact1() {
		return emergencyContact1;
	}

	public void setEmergencyContact1(ContactPerson emergencyContact1) {
		this.emergencyContact1 = emergencyContact1;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getId() {
		return id;
	}
}
