/*
 * Encrypts a string with AES in ECB mode under the shared key and returns single-line Base64.
 * Errors propagate to the caller.
 */
package com.welderix.balancecar.config;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class gongjulei_AES {

	/**
	 * AES加密(密钥 CAR_KEY.KEY), 输出Base64
	 */
	public static String encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CAR_KEY.KEY.getBytes(), "AES"));
		// PKCS5 padding always adds at least one byte. For example, 5 UTF-8 bytes give 16 bytes
		// (24 Base64 characters), and 16 bytes give 32 (44 characters).
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
