/*
 * Holds a doctor record as the doctor queries return it. It has getters only, so its values come
 * from deserialization.
 */
package com.selbetor.shared.datamodel;

/** A doctor of the platform (identified by ID card number). */
public class Doctor implements java.io.Serializable {
	/**
	 * ID card number, which getDoctor and isDoctorOnline put in the request path.
	 */
	private String idCardNo;
	private String name;
	/**
	 * One of the three DoctorTitle constants, the same type that findDoctorbyTitle filters on.
	 */
	private DoctorTitle title;
	private String hospital;
	private String department;
	private String fields;
	private String biography;
	/**
	 * Chat user name, the value that getByEasemobUsername looks a doctor up by.
	 */
	private String easemobUserName;
	private int satisfiedCount;
	private int commentsCount;
	private int totalDiagnoseCount;
	private boolean searchAble;

	public String getIdCardNo() {
		return idCardNo;
	}

	public String getName() {
		return name;
	}

	public DoctorTitle getTitle() {
		return title;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDepartment() {
		return department;
	}

	public String getFields() {
		return fields;
	}

	public String getBiography() {
		return biography;
	}

	public String getEasemobUserName() {
		return easemobUserName;
	}

	public int getSatisfiedCount() {
		return satisfiedCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public int getTotalDiagnoseCount() {
		return totalDiagnoseCount;
	}

	public boolean isSearchAble() {
		return searchAble;
	}
}
