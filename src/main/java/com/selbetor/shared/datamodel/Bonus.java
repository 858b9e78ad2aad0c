/*
 * Getters only. id and expireTime are boxed Longs, so either may be null, while times and limit
 * are plain ints that default to 0.
 */
package com.selbetor.shared.datamodel;

import java.util.Date;

/** A coupon of a user; limit is times or yuan by type, expireTime in ms. */
public class Bonus implements java.io.Serializable {
	private Long id;
	private BonusType type;
	private int times;
	private int limit;
	private Date createTime;
	private Long expireTime;

	public Long getId() {
		return id;
	}

	public BonusType getType() {
		return type;
	}

	public int getTimes() {
		return times;
	}

	public int getLimit() {
		return limit;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Long getExpireTime() {
		return expireTime;
	}
}
