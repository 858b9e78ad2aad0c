/*
 * Records one payment made from the account. It is read-only and sorts newest first by time.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A payment from a user's account; the newest sorts first. */
public class PatientPayTransaction implements java.io.Serializable, Comparable<PatientPayTransaction> {
	private Date time;
	private double amount;
	private String receiverName;
	private String note;

	public Date getTime() {
		return time;
	}

	public double getAmount() {
		return amount;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getNote() {
		return note;
	}

	@Override
	public int compareTo(PatientPayTransaction o) {
		// The swapped comparison gives descending time. A null time on either side throws
		// NullPointerException.
		return o.time.compareTo(time);
	}
}
