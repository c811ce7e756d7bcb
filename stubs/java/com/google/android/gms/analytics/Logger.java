package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics logger: it only notes the level asked for.
 */
public class Logger {
	public interface LogLevel {
		int VERBOSE = 0;
	}

	public void setLogLevel(int level) {
		Log.i("gms", "analytics log level " + level);
	}
}
