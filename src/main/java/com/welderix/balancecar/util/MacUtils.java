/*
 * Finds the wlan0 interface among the network interfaces and formats its hardware address.
 */
package com.welderix.balancecar.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class MacUtils {

	/**
	 * 本机 wlan0 的 mac 地址, 没有时返回空串
	 */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (ni.getName().equals("wlan0") && mac != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// %02x formats each byte as unsigned, so bytes 0x02 and 0xAB give
						// "02:ab:". The substring below then removes the final colon.
						sb.append(String.format("%02x:", b));
					}
					return sb.substring(0, sb.length() - 1);
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also reached when wlan0 is absent or has no address, or when listing the interfaces
		// fails.
		return "";
	}
}
