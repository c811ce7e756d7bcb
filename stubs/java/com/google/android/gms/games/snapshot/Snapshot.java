package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a saved game: its name, its bytes and the version that it was opened at.
 */
public class Snapshot {
	final String mName;
	final int mVersion;
	private final SnapshotContents mContents;

	Snapshot(String name, byte[] data, int version) {
		mName = name;
		mVersion = version;
		mContents = new SnapshotContents(data);
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
