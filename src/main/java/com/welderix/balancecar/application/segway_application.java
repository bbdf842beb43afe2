/*
 * The Application object stores itself as a static instance, caches the installed versionCode, and
 * initializes LitePal at startup. Its static fields (blueConnectState, dadengState, battry,
 * benciDiastance) hold process-wide values that any screen reaches through the static accessors.
 */
package com.welderix.balancecar.application;

import org.litepal.LitePal;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

public class segway_application extends Application {

	private static segway_application instance;
	/**
	 * Public and mutable. It stays 0 if the package lookup fails, and VersionUpdateActivity
	 * compares server codes against it.
	 */
	public static int localVersionCode;
	private static boolean blueConnectState;
	private static boolean dadengState;
	private static int battry;
	private static int benciDiastance;
	private boolean control;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			localVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		LitePal.initialize(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static segway_application getInstance() {
		return instance;
	}

	public static boolean isBlueConnectState() {
		return blueConnectState;
	}

	public static void setBlueConnectState(boolean state) {
		blueConnectState = state;
	}

	public void setControl(boolean control) {
		this.control = control;
	}

	public static void setBattry(int b) {
		battry = b;
	}

	public static int getBenciDiastance() {
		return benciDiastance;
	}

	public static void setBenciDiastance(int distance) {
		benciDiastance = distance;
	}

	public static boolean isDadengState() {
		return dadengState;
	}

	public static void setDadengState(boolean state) {
		dadengState = state;
	}
}
