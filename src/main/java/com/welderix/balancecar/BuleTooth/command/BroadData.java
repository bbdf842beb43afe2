/*
 * Carries the fields parsed from one advertisement packet through plain getters and setters.
 * Identity rests on the MAC alone, so two results from the same board are equal whatever their
 * other fields hold.
 */
package com.welderix.balancecar.BuleTooth.command;

/**
 * 广播包解析结果, 同一 MAC 视为同一块板
 */
public class BroadData {

	private String carTypeString;
	private String mac;
	private String version;
	private String bianhaoString;
	private String nameString;

	public String getCarTypeString() {
		return carTypeString;
	}

	public void setCarTypeString(String carTypeString) {
		this.carTypeString = carTypeString;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBianhaoString() {
		return bianhaoString;
	}

	public void setBianhaoString(String bianhaoString) {
		this.bianhaoString = bianhaoString;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	@Override
	public boolean equals(Object o) {
		// Both sides go through String.valueOf, so a null MAC is compared as the text "null". Two
		// instances without a MAC are therefore equal, and the comparison does not throw.
		return o instanceof BroadData && String.valueOf(mac).equals(String.valueOf(((BroadData) o).mac));
	}

	@Override
	public int hashCode() {
		// Hashes the same String.valueOf form that equals compares, so equal objects share a hash
		// code in sets and maps.
		return String.valueOf(mac).hashCode();
	}
}
