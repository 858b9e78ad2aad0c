/*
 * Holds one setting's value as a string, in the form getByShortName returns it.
 */
package com.selbetor.shared.datamodel;

/** A company setting of the platform, looked up by its short name (a CompanySettingConstant). */
public class CompanySetting implements java.io.Serializable {
	private String value;

	public String getValue() {
		return value;
	}
}
