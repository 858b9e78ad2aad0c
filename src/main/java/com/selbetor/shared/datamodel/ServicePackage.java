/*
 * Read-only description of a package for sale with three prices. Its packageId is what
 * queryPackageItems and UserServicePackage use to refer to it.
 */
package com.selbetor.shared.datamodel;

/** A service package for sale. */
public class ServicePackage implements java.io.Serializable {
	private String packageId;
	private String name;
	private double cost;
	private double markedPrice;
	private double renewPrice;

	public String getPackageId() {
		return packageId;
	}

	public String getName() {
		return name;
	}

	public double getCost() {
		return cost;
	}

	public double getMarkedPrice() {
		return markedPrice;
	}

	public double getRenewPrice() {
		return renewPrice;
	}
}
