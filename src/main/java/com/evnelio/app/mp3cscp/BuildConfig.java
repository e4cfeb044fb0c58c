package com.evnelio.app.mp3cscp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
