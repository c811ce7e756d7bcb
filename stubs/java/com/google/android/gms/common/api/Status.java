package com.google.android.gms.common.api;

/**
 * Stand-in for the status of a Google API call.
 */
public class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
