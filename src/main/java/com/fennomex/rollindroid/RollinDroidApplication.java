/*
 * Owns one analytics tracker for the whole process, created on first request.
 */
package com.fennomex.rollindroid;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class RollinDroidApplication extends Application {
	private static final String TAG = RollinDroidApplication.class.getName();
	private Tracker mTracker = null;

	/**
	 * Synchronized so concurrent first calls still create only one tracker; the first call also
	 * turns the analytics logger up to verbose.
	 */
	synchronized Tracker getTracker() {
        if (mTracker == null) {
        	mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        	GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }
		return mTracker;
	}
}
