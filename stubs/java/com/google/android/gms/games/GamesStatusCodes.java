package com.google.android.gms.games;

/**
 * Stand-in for the Games status codes that the project reads.
 */
public class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;
	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
