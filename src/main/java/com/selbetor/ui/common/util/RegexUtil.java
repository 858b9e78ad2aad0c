/*
 * Checks mobile number format. phone is an instance method, so it needs an object.
 */
package com.selbetor.ui.common.util;

/** Format checks on what users type. */
public class RegexUtil {

	/** True for a mainland mobile number: 11 digits starting with 1 and then 3 to 9. */
	public boolean phone(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
