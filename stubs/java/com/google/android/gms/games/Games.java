package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games server, which is not rebuilt: leaderboards, achievements and
 * saved games live in memory for the run.
 */
public class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");
	public static final Snapshots Snapshots = new Snapshots();

	public static class Leaderboards {
		private static final Map<String, Long> sBest = new HashMap<String, Long>();

		/**
		 * The client is ignored, so a score counts even when nobody is signed in; the real service
		 * records scores only for a connected, signed-in player.
		 */
		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = sBest.get(leaderboardId);
			if(best == null || score > best) {
				sBest.put(leaderboardId, score);
			}
			Log.i("gms", "leaderboard " + leaderboardId + " got " + score + ", best " + sBest.get(leaderboardId));
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return getAllLeaderboardsIntent(client).putExtra("leaderboard", leaderboardId);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	public static class Achievements {
		private static final Set<String> sUnlocked = new HashSet<String>();

		public static synchronized void unlock(GoogleApiClient client, String achievementId) {
			sUnlocked.add(achievementId);
			Log.i("gms", "achievements unlocked " + sUnlocked);
		}
	}
}
