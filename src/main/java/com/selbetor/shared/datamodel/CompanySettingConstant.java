/*
 * Pass a constant's name() as the shortName of getByShortName.
 */
package com.selbetor.shared.datamodel;

/** Short names of the company settings the app reads. */
public enum CompanySettingConstant {
	chatWithDoctorFee, invoiceInfo, chinapayEnable, wepayEnable, alipayEnable
}
