/*
 * Returned by several calls. Name gives the outcome, such as success or failed, and value carries
 * a detail such as a new id or a reason.
 */
package com.selbetor.shared.datamodel;

/** Name/value pair with which the platform service answers simple requests. */
public class ResultPassHelper implements java.io.Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
