/*
 * Validates an 18-character ID number in three steps: its shape by regex, then its birth date,
 * then a weighted check character.
 */
package com.selbetor.shared.datamodel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Checks a mainland resident ID number: 18 characters, a real birth date, the GB 11643 check digit. */
public class IDCardValidator {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/** True when idCard is a well-formed number (a lower-case x as check digit passes too); false for null. */
	public static boolean isValidateIDCard(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[\\dxX]")) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects an impossible day such as 30 February instead of rolling it
		// into the next month.
		sdf.setLenient(false);
		try {
			Date birth = sdf.parse(idCard.substring(6, 14));
			if (birth.after(new Date()) || birth.before(sdf.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// sum % 11 indexes CHECK_CODES, so a remainder of 2 requires X as the last character.
		// toUpperCase lets a lower-case x match it.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
