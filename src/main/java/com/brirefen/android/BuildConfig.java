package com.brirefen.android;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
