/*
 * Hashes a string with MD5 and returns the digest as hex through xUtil.bytesToHexString.
 */
package com.welderix.balancecar.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5utils {

	/**
	 * 32 位小写 MD5
	 */
	public static String MD5(String s) {
		try {
			return xUtil.bytesToHexString(MessageDigest.getInstance("MD5").digest(s.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown as an
			// unchecked one.
			throw new RuntimeException(e);
		}
	}
}
