/*
 * Checks IDCardValidator on 18-character numbers: the check character, the date and the length.
 */
package com.selbetor.shared.datamodel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID number check that login, registration and binding rest on. */
public class IDCardValidatorTest {

	@Test
	public void acceptsValidNumber() {
		assertTrue(IDCardValidator.isValidateIDCard("11010519491231002X"));
		// A lower-case x as the check character is accepted as well as X.
		assertTrue(IDCardValidator.isValidateIDCard("11010519491231002x"));
		assertTrue(IDCardValidator.isValidateIDCard("320102199003071239"));
	}

	@Test
	public void rejectsWrongCheckDigit() {
		// These are the valid numbers with only the last character changed, X to 1 and 9 to 8, so
		// the checksum alone fails.
		assertFalse(IDCardValidator.isValidateIDCard("110105194912310021"));
		assertFalse(IDCardValidator.isValidateIDCard("320102199003071238"));
	}

	@Test
	public void rejectsImpossibleDate() {
		// The embedded date 1990-02-30 does not exist.
		assertFalse(IDCardValidator.isValidateIDCard("11010519900230001X"));
	}

	@Test
	public void rejectsWrongLengthOrNull() {
		assertFalse(IDCardValidator.isValidateIDCard("11010519491231002"));
		assertFalse(IDCardValidator.isValidateIDCard("11010519491231002X1"));
		assertFalse(IDCardValidator.isValidateIDCard(null));
	}
}
