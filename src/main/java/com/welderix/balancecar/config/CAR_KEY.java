/*
 * Holds the shared AES key string and builds random alphanumeric strings of a requested length.
 */
package com.welderix.balancecar.config;

import java.util.Random;

public class CAR_KEY {
	/** AES-128 密钥(16字节), 与车辆一致 */
	public static final String KEY = "FD66-balance-car";

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 生成指定长度的随机字符串(字母与数字)
	 */
	public static String generateRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// There are 62 characters, so nextInt picks an index from 0 to 61. A length of 0 or
			// less returns "".
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
