/*
 * Holds two fixed web addresses used when checking for and fetching app updates.
 */
package com.welderix.balancecar.util;

public class httpUrlconfig {
 
	public static final String update_url = "https://www.updates.example/m/AndroidUpdate_BalanceWheels/BalanceWheels_update.json";
	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	public static final String update_apk_url = "https://www.updates.example/m/AndroidUpdate_BalanceWheels/";
}
