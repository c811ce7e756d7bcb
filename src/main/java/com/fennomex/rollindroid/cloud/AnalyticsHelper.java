/*
 * Splits a space-separated analytics message into category, action and label and sends it as one
 * event hit.
 */
package com.fennomex.rollindroid.cloud;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
	private static final String TAG = AnalyticsHelper.class.getName();
    private Tracker mTracker;
	
	public AnalyticsHelper(Tracker tracker) {
        mTracker = tracker;
        mTracker.enableAutoActivityTracking(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(true);
	}
	
	/**
	 * Up to two spaces are used: "level start 3" sends category level, action start, label 3;
	 * "level start" omits the label and "level" sends a category only. Text after the second space
	 * stays whole, so "a b c d" gives label "c d".
	 */
	public void track(String message) {
		int indexOfSpaceDelimiter = message.indexOf(' ');
		if(indexOfSpaceDelimiter == -1) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(message)
					.build());
			return;
		}
		String category = message.substring(0, indexOfSpaceDelimiter);
		message = message.substring(indexOfSpaceDelimiter + 1);
		indexOfSpaceDelimiter = message.indexOf(' ');
		if(indexOfSpaceDelimiter == -1) {
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(message)
			.build());
			return;
		}
		String label = message.substring(indexOfSpaceDelimiter + 1);
		String action = message.substring(0, indexOfSpaceDelimiter);

		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build());
	}
}
