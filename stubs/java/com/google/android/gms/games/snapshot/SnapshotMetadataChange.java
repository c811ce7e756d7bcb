package com.google.android.gms.games.snapshot;

/**
 * Stand-in for the description that a commit gives a saved game.
 */
public class SnapshotMetadataChange {
	final String mDescription;

	SnapshotMetadataChange(String description) {
		mDescription = description;
	}

	public static class Builder {
		private String mDescription;

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
