/*
 * Checks RegexUtil.phone on 11-digit mobile numbers and on inputs it must reject.
 */
package com.selbetor.ui.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone check of registration, binding, profile, password recovery and consignees. */
public class RegexUtilTest {

	@Test
	public void phoneAcceptsMobileNumbers() {
		assertTrue(new RegexUtil().phone("13812345678"));
		assertTrue(new RegexUtil().phone("19912345678"));
	}

	@Test
	public void phoneRejectsOthers() {
		RegexUtil r = new RegexUtil();
		// A second digit of 2 is rejected, as are 10 or 12 digits, a letter and null.
		assertFalse(r.phone("12812345678"));
		assertFalse(r.phone("1381234567"));
		assertFalse(r.phone("138123456789"));
		assertFalse(r.phone("1381234567a"));
		assertFalse(r.phone(null));
	}
}
