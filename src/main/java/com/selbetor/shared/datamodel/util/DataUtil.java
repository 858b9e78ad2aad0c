/*
 * Sorts a login name into ID card number, user name or neither.
 */
package com.selbetor.shared.datamodel.util;

/** Checks on what a user types as login name. */
public class DataUtil {

	/** 2 for an ID card number, 1 for a user name, 0 for neither. */
	public static int checkClientIdType(String id) {
		if (IDCardValidator.isValidateIDCard(id)) {
			return 2;
		}
		return checkUserAvailable(id) ? 1 : 0;
	}

	/** True for a valid user name: a letter, then letters, digits or underscores, 6 to 20 in all. */
	public static boolean checkUserAvailable(String name) {
		// Here \w covers letters, digits and underscore, so abc_12 passes with six characters and
		// abc12 fails with five.
		return name != null && name.matches("[A-Za-z]\\w{5,19}");
	}
}
