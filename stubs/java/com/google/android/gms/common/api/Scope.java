package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope that a client asks for: only its name.
 */
public class Scope {
	private final String mName;

	public Scope(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}
}
