/*
 * Stateless checks on strings, parsers that read a Chinese ID card number by fixed character
 * positions, an age from a birth date, and the start time of a date-filter range. Each returns
 * null, 0 or -1 when its input doesn't fit.
 */
package com.selbetor.chatui.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * String helpers, and what a Chinese ID card number tells: birthday and gender.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// trim makes a string of only whitespace count as empty.
		return s == null || s.trim().length() == 0;
	}

	/** A real name is Chinese characters only or Latin letters (with spaces) only. */
	public static boolean verifyName(String name) {
		// The Chinese range also allows the middle dot used between parts of transliterated names.
		// The Latin form must start with a letter, so a leading space fails.
		return name != null
				&& (name.matches("[\\u4e00-\\u9fa5·]+") || name.matches("[a-zA-Z][a-zA-Z ]*"));
	}

	/** The birthday of an 18- or 15-digit ID card number as "yyyy-MM-dd", else null. */
	public static String getBirthDay(String idCardNo) {
		String d;
		if (idCardNo == null) {
			return null;
		} else if (idCardNo.length() == 18) {
			// An 18-digit number holds yyyyMMdd at characters 6 to 13; e.g. …19900307… gives
			// 1990-03-07. The digits are not checked.
			d = idCardNo.substring(6, 14);
		} else if (idCardNo.length() == 15) {
			// A 15-digit number holds only yyMMdd, so the century is taken to be 19.
			d = "19" + idCardNo.substring(6, 12);
		} else {
			return null;
		}
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	/** "男" when the sequence digit of the ID card number is odd, "女" when even, else null. */
	public static String getGender(String idCardNo) {
		int pos;
		if (idCardNo == null) {
			return null;
		} else if (idCardNo.length() == 18) {
			// The sequence digit is the 17th of 18 characters, or the 15th of 15.
			pos = 16;
		} else if (idCardNo.length() == 15) {
			pos = 14;
		} else {
			return null;
		}
		char c = idCardNo.charAt(pos);
		if (!Character.isDigit(c)) {
			return null;
		}
		return (c - '0') % 2 == 1 ? "男" : "女";
	}

	/** Full years from the birth date to today; 0 without a date. */
	public static int getAge(Date birth) {
		if (birth == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar b = Calendar.getInstance();
		b.setTime(birth);
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// Comparing month*100+day tells whether this year's birthday has passed. E.g. someone born
		// on June 15 and checked on June 10 ten years later gets 10 from the years, then 9.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		// A birth date in the future gives 0 instead of a negative age.
		return Math.max(age, 0);
	}

	/**
	 * The start, in ms, of the range a date filter picks: 0 last week, 1 two weeks, 2 a month,
	 * 3 two months, 4 three months, 5 half a year, 6 a year; any other index (全部) gives -1.
	 */
	public static long getTimeLong(int index) {
		// Calendar.add rolls back from now and keeps the clock time. Month steps clamp the day;
		// e.g. index 2 on a March 31 gives the last day of February.
		Calendar c = Calendar.getInstance();
		switch (index) {
		case 0: c.add(Calendar.DAY_OF_MONTH, -7); break;
		case 1: c.add(Calendar.DAY_OF_MONTH, -14); break;
		case 2: c.add(Calendar.MONTH, -1); break;
		case 3: c.add(Calendar.MONTH, -2); break;
		case 4: c.add(Calendar.MONTH, -3); break;
		case 5: c.add(Calendar.MONTH, -6); break;
		case 6: c.add(Calendar.YEAR, -1); break;
		default: return -1;
		}
		return c.getTimeInMillis();
	}
}
