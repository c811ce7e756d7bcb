package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics, which is not rebuilt: it hands out trackers that log their hits.
 */
public class GoogleAnalytics {
	private static final GoogleAnalytics sInstance = new GoogleAnalytics();
	private final Logger mLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		Log.i("gms", "new tracker " + trackingId);
		return new Tracker();
	}

	public Logger getLogger() {
		return mLogger;
	}
}
