/*
 * Checks that MD5Util.md5 gives the 32-character lower-case hex digest, the empty string included.
 */
package com.selbetor.shared.datamodel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The password digest that the token request sends. */
public class MD5UtilTest {

	@Test
	public void givesLowerCaseHexDigest() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
	}
}
