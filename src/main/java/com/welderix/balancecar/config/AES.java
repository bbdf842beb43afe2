/*
 * Decrypts car-check data with AES in ECB mode without padding, returning null instead of throwing
 * on any failure.
 */
package com.welderix.balancecar.config;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 车辆合法性校验(c8)用的AES-128解密, 密钥为 CAR_KEY.KEY, 车辆一方持有同一密钥
 */
public class AES {

	public static byte[] Decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CAR_KEY.KEY.getBytes(), "AES"));
			// NoPadding requires an input length that is a multiple of 16 bytes. A 20-byte input
			// makes doFinal throw, and the catch turns that into null.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
