package com.welderix.balancecar;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
