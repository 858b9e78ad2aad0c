/*
 * Records one recharge with its amount, time and ChargePath, and is read-only.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A recharge of a user's account; the newest sorts first. */
public class PublicFundAccountTransaction implements java.io.Serializable, Comparable<PublicFundAccountTransaction> {
	private Date time;
	private double amount;
	private ChargePath chargePath;

	public Date getTime() {
		return time;
	}

	public double getAmount() {
		return amount;
	}

	public ChargePath getChargePath() {
		return chargePath;
	}

	@Override
	public int compareTo(PublicFundAccountTransaction o) {
		// The reversed comparison puts later times first, so both times must be non-null.
		return o.time.compareTo(time);
	}
}
