package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for an analytics tracker: each hit is logged instead of sent.
 */
public class Tracker {
	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
		Log.i("gms", "hit " + hit);
	}
}
