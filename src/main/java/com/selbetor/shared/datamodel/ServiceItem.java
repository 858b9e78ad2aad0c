/*
 * Returned by queryPackageItems; holds an item name and its yearly count.
 */
package com.selbetor.shared.datamodel;

/** An item of a service package, with its yearly count. */
public class ServiceItem implements java.io.Serializable {
	private String name;
	private int totalCount;

	public String getName() {
		return name;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
