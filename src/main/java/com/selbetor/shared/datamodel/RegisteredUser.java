/*
 * Holds one app account: identity, login, contact details, balance, chat credentials, bound
 * device, its patients and preferred doctors. Password, createTime and updateTime can only be
 * written, while balance, the chat credentials and device can only be read. The client fills the
 * first group and only reads the second.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** A user of the app (identified by ID card number), with the patients and preferred doctors. */
public class RegisteredUser implements java.io.Serializable {
	private String idCardNo;
	private String username;
	private String password;
	private String name;
	private String cellPhone;
	private String address;
	private Gender gender;
	private Date dateOfBirth;
	private Date createTime;
	private Date updateTime;
	/**
	 * Has no setter here; buyPackage pays from this balance.
	 */
	private double balance;
	private String easemobUserName;
	private String easemobPassword;
	private Device device;
	/**
	 * Patient keeps Object's equals and hashCode, so set membership is by object identity. Two
	 * copies of the same patient count as two entries.
	 */
	private Set<Patient> patients = new HashSet<Patient>();
	/**
	 * A set of strings, so a repeated entry is stored once. The getter returns this live set.
	 */
	private Set<String> preferDocs = new HashSet<String>();

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public double getBalance() {
		return balance;
	}

	public String getEasemobUserName() {
		return easemobUserName;
	}

	public String getEasemobPassword() {
		return easemobPassword;
	}

	public Device getDevice() {
		return device;
	}

	public Set<Patient> getPatients() {
		return patients;
	}

	public Set<String> getPreferDocs() {
		return preferDocs;
	}
}
