/*
 * Holds saved games in memory by name and raises a name's version on each store; a commit at a
 * version other than the stored one is kept as a conflict, which open reports until
 * resolveConflict stores the chosen snapshot.
 */
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the saved games server: one stored state and version a name. A commit of a
 * snapshot opened at an older version leaves the stored state and becomes the pending conflict,
 * which the next open reports until it is resolved.
 */
public class Snapshots {
	public static class OpenSnapshotResult {
		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;

		OpenSnapshotResult(Snapshot snapshot, Snapshot conflictingSnapshot) {
			mStatus = new Status(conflictingSnapshot == null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return mConflictingSnapshot;
		}

		public String getConflictId() {
			return mConflictingSnapshot == null ? null : mSnapshot.mName;
		}
	}

	private final Map<String, Snapshot> mStored = new HashMap<String, Snapshot>();
	private final Map<String, Snapshot> mConflicts = new HashMap<String, Snapshot>();

	/**
	 * This stub ignores create and the client and gives an empty snapshot at version 0 for an
	 * unknown name, unlike the service, which fails there when create is false.
	 */
	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
		Snapshot stored = mStored.get(name);
		stored = stored == null ? new Snapshot(name, new byte[0], 0) : new Snapshot(name, stored.getSnapshotContents().readFully(), stored.mVersion);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(stored, mConflicts.get(name)));
	}

	public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Snapshot stored = mStored.get(snapshot.mName);
		if(snapshot.mVersion == (stored == null ? 0 : stored.mVersion)) {
			store(snapshot);
			Log.i("gms", "snapshot " + snapshot.mName + " committed, " + change.mDescription);
		} else {
			mConflicts.put(snapshot.mName, snapshot);
			Log.i("gms", "snapshot " + snapshot.mName + " is in conflict");
		}
	}

	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		Log.i("gms", "snapshot " + snapshot.mName + " discarded");
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		mConflicts.remove(conflictId);
		store(snapshot);
		Log.i("gms", "snapshot " + conflictId + " resolved");
		return open(client, conflictId, false);
	}

	private void store(Snapshot snapshot) {
		Snapshot stored = mStored.get(snapshot.mName);
		byte[] data = snapshot.getSnapshotContents().readFully();
		mStored.put(snapshot.mName, new Snapshot(snapshot.mName, data, (stored == null ? 0 : stored.mVersion) + 1));
		Log.i("gms", "snapshot " + snapshot.mName + " holds " + new String(data));
	}
}
