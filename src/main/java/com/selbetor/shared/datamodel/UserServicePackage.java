/*
 * A write-only purchase request. The client sets which package, for which user, to which address
 * and whether a device comes with it, then sends it to buyPackage.
 */
package com.selbetor.shared.datamodel;

/** A service package bought for a user. */
public class UserServicePackage implements java.io.Serializable {
	private String packageId;
	private String forUserId;
	private Long addressId;
	private boolean deviceIncluded;

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setForUserId(String forUserId) {
		this.forUserId = forUserId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public void setDeviceIncluded(boolean deviceIncluded) {
		this.deviceIncluded = deviceIncluded;
	}
}
