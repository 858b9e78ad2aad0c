/*
 * Checks StringUtil's reading of birthday and gender from 15- and 18-digit ID numbers, and its age
 * count against today's date.
 */
package com.selbetor.chatui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

/** What registration and the profile read from an ID card number, and a patient's age. */
public class StringUtilTest {

	@Test
	public void birthdayOfEighteenDigitNumber() {
		assertEquals("1949-12-31", StringUtil.getBirthDay("11010519491231002X"));
	}

	@Test
	public void birthdayOfFifteenDigitNumberIsInThe1900s() {
		// A 15-digit number holds a two-digit year, so 900307 reads as 1990-03-07.
		assertEquals("1990-03-07", StringUtil.getBirthDay("320102900307123"));
	}

	@Test
	public void oddSequenceDigitIsMaleEvenIsFemale() {
		// The sequence digit is the 17th of 18 digits, or the last of 15. Here 3 is odd, so male,
		// while 2 and 2 are even, so female.
		assertEquals("男", StringUtil.getGender("320102199003071239"));
		assertEquals("女", StringUtil.getGender("11010519491231002X"));
		assertEquals("女", StringUtil.getGender("320102900307122"));
	}

	@Test
	public void wrongLengthGivesNoBirthdayOrGender() {
		assertNull(StringUtil.getBirthDay("1234"));
		assertNull(StringUtil.getGender("1234"));
	}

	@Test
	public void ageCountsOnlyBirthdaysAlreadyReached() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Thirty years back plus one day is a birthday not yet reached, giving 29; thirty years
		// minus one day gives 30.
		assertEquals(29, StringUtil.getAge(c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(30, StringUtil.getAge(c.getTime()));
	}
}
