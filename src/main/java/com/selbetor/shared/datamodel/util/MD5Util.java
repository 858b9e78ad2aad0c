/*
 * Hashes a string to MD5 hex; a null s throws NullPointerException.
 */
package com.selbetor.shared.datamodel.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest of a password, as the platform service expects it. */
public class MD5Util {

	/** The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			// Signum 1 keeps the number positive, and %032x restores any leading zeros, so a
			// digest that starts with zero bytes still gives 32 digits.
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
