/*
 * Holds one notification as stored by the notification table: ids, subject, text, read state, the
 * doctor's answer, two id card numbers and two times. Both enums are stored by ordinal, so their
 * constant order is part of the stored format.
 */
package com.selbetor.chatui.model;

import java.io.Serializable;

/**
 * A notification the platform sent to the user (a row of app_notification_msgs): its subject,
 * text, read state, and for preferred-doctor requests whether the doctor agreed.
 */
public class AppNotificationMessage implements Serializable {
	/**
	 * Fixed so serialized objects stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/** Read state; stored by ordinal. */
	public enum NotificationMesageStatus {
		/**
		 * Order matters: UNREAD is stored as 0, READ as 1.
		 */
		UNREAD, READ
	}

	/** A doctor's answer to a preferred-doctor request: ASK agreed, UNASK refused; by ordinal. */
	public enum NotifyDoctorAskStatus {
		/**
		 * Order matters: ASK is stored as 0, UNASK as 1.
		 */
		ASK, UNASK
	}

	/**
	 * The table's row id; 0 until saved, and -1 after a failed insert.
	 */
	private long id;
	private String messageID;
	private String subject;
	private String message;
	/**
	 * A new message starts unread, so it is counted until its status is updated.
	 */
	private NotificationMesageStatus status = NotificationMesageStatus.UNREAD;
	/**
	 * Starts as refused until the doctor's answer is set.
	 */
	private NotifyDoctorAskStatus askStatus = NotifyDoctorAskStatus.UNASK;
	private String msgDoctorIdCardNo;
	private String msgPatientIdCardNo;
	private long testTime;
	private long time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public NotificationMesageStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationMesageStatus status) {
		this.status = status;
	}

	public NotifyDoctorAskStatus getAskStatus() {
		return askStatus;
	}

	public void setAskStatus(NotifyDoctorAskStatus askStatus) {
		this.askStatus = askStatus;
	}

	public String getMsgDoctorIdCardNo() {
		return msgDoctorIdCardNo;
	}

	public void setMsgDoctorIdCardNo(String msgDoctorIdCardNo) {
		this.msgDoctorIdCardNo = msgDoctorIdCardNo;
	}

	public String getMsgPatientIdCardNo() {
		return msgPatientIdCardNo;
	}

	public void setMsgPatientIdCardNo(String msgPatientIdCardNo) {
		this.msgPatientIdCardNo = msgPatientIdCardNo;
	}

	/** When the ECG the message is about was measured, in ms. */
	public long getTestTime() {
		return testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	/** When the message arrived, in ms. */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
