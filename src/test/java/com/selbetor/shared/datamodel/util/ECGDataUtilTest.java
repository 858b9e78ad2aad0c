/*
 * Checks that ECGDataUtil reads the class and result fields out of a diagnosis JSON string.
 */
package com.selbetor.shared.datamodel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Class and result out of a diagnosis string, as the ECG list and notifications show them. */
public class ECGDataUtilTest {

	@Test
	public void readsClassAndResult() {
		String json = "{\"class\":\"窦性心律\",\"result\":\"心电图正常\"}";
		assertEquals("窦性心律", ECGDataUtil.getClassByJson(json));
		assertEquals("心电图正常", ECGDataUtil.getResuByJson(json));
	}

	@Test
	public void givesEmptyForMissingOrBadJson() {
		assertEquals("", ECGDataUtil.getClassByJson(null));
		assertEquals("", ECGDataUtil.getResuByJson("not json"));
		// Null, text that is not JSON and a missing key all give an empty string, not null or an
		// exception.
		assertEquals("", ECGDataUtil.getResuByJson("{\"class\":\"房颤\"}"));
	}
}
