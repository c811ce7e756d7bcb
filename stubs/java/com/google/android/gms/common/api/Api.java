package com.google.android.gms.common.api;

/**
 * Stand-in for a Google API that a client asks for: only its name.
 */
public class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}
}
