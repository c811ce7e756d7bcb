package com.google.android.gms.games.snapshot;

/**
 * Stand-in for the bytes of a saved game.
 */
public class SnapshotContents {
	private byte[] mData;

	SnapshotContents(byte[] data) {
		mData = data;
	}

	public byte[] readFully() {
		return mData.clone();
	}

	public void writeBytes(byte[] data) {
		mData = data.clone();
	}
}
