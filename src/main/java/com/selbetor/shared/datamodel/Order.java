/*
 * Holds one consultation order between a user's patient and a doctor. It carries both sides' chat
 * names, contact details, price, status, satisfaction and an optional coupon id. Every field has a
 * getter and a setter, so a client builds an order and reads one back with the same type. Orders
 * sort newest first by creationTime.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** An order to ask a doctor; status is an OrderStatus ordinal. */
public class Order implements java.io.Serializable, Comparable<Order> {
	private Long id;
	private String doctorId;
	private String doctorName;
	private String doctorEasename;
	private String patientId;
	private String patientEasename;
	private String userName;
	private String registeredUserId;
	private String cellPhone;
	private String address;
	private String note;
	private String evaluation;
	private double price;
	/**
	 * Ordinal of an OrderStatus, so 0 is placed and 4 is canceled. Decode it with
	 * OrderStatus.values()[status], which throws for any value outside 0 to 4.
	 */
	private int status;
	private boolean satisfy;
	/**
	 * Boxed so that it can be null when no coupon is applied.
	 */
	private Long bonusId;
	/**
	 * Must be set before sorting, because compareTo reads it on both orders.
	 */
	private Date creationTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorEasename() {
		return doctorEasename;
	}

	public void setDoctorEasename(String doctorEasename) {
		this.doctorEasename = doctorEasename;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientEasename() {
		return patientEasename;
	}

	public void setPatientEasename(String patientEasename) {
		this.patientEasename = patientEasename;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRegisteredUserId() {
		return registeredUserId;
	}

	public void setRegisteredUserId(String registeredUserId) {
		this.registeredUserId = registeredUserId;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSatisfy() {
		return satisfy;
	}

	public void setSatisfy(boolean satisfy) {
		this.satisfy = satisfy;
	}

	public Long getBonusId() {
		return bonusId;
	}

	public void setBonusId(Long bonusId) {
		this.bonusId = bonusId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/** Newest first, as the order list shows them. */
	@Override
	public int compareTo(Order o) {
		// The arguments are swapped against the natural Date order. An order created later
		// compared with an earlier one gives a negative number, so the later order sorts ahead. A
		// null creationTime on either order throws NullPointerException.
		return o.creationTime.compareTo(creationTime);
	}
}
