// Stand-in for the location SDK's com.baidu.location.BDLocation (outside code, not served by any registry).
package com.baidu.location;

/** A located place: province, city, district and the address made of them. */
public class BDLocation {
	private final String province;
	private final String city;
	private final String district;
	private final boolean withAddress;

	/**
	 * This constructor is package-private here and is used only by LocationClient; the Baidu SDK's
	 * BDLocation also has a public no-argument constructor.
	 */
	BDLocation(String province, String city, String district, boolean withAddress) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.withAddress = withAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** Province, city and district joined, or null when the address was not asked for (setIsNeedAddress). */
	public String getAddrStr() {
		if (!withAddress) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { province, city, district }) {
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
