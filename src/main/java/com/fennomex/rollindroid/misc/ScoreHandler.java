/*
 * Keeps the player's save as an opaque byte array in three places: memory, private shared
 * preferences stored as Base64, and a cloud snapshot of the same name. Native updates arrive
 * through setScore, which writes preferences and, while the API client is connected, saves the
 * snapshot in a background task. After sign-in, loadFromSnapshot reads the cloud copy, asks the
 * observer to merge it with the local one and reports the result through scoreChanged. Leaderboard
 * and achievement calls go through only while connected, and their errors are dropped.
 */
package com.fennomex.rollindroid.misc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.fennomex.rollindroid.cloud.GameHelper;

import java.util.Calendar;

public class ScoreHandler {

	private static final String TAG = ScoreHandler.class.getName();

	private static final String CAMPAIGN_LEADERBOARD_ID = "CAMPAIGN_LEADERBOARD_ID_PLACEHOLDER";
	private static final String INFINITE_LEADERBOARD_ID = "INFINITE_LEADERBOARD_ID_PLACEHOLDER";
	
	private static final int REQUEST_LEADERBOARD = 1;

	private byte[] mLocalScore = null;
	private GameHelper mGameHelper = null;

	/**
	 * Caps conflict resolutions in one save; the count is traced in processSnapshotOpenResult.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;
    // Local save file and cloud save file name (they must be the same)
    final String mDefaultSaveName = "rd-save1";
	private ChangeObserver mObserver = null;
	private Activity mActivity = null;

	private SharedPreferences mSharedPrefs = null;
    final String mSharedPrefKey = "score";

    /**
     * Implemented by the activity: scoreChanged receives bytes for the game, and resolveConflict
     * merges two saves into the one to keep; loadFromSnapshot may pass a null first argument.
     */
    public interface ChangeObserver
    {
    	public void scoreChanged(byte[] score);
    	public byte[] resolveConflict(byte[] score0, byte[] score1);
    }
    
    public ScoreHandler(ChangeObserver observer, Activity activity, GameHelper gameHelper)
    {
    	mObserver = observer;
    	mActivity = activity;
    	mGameHelper = gameHelper;
    	// The preferences file and its key are both the save name; loading runs inside the
    	// constructor, so the observer's scoreChanged can fire before the constructor returns.
    	mSharedPrefs = activity.getApplicationContext().getSharedPreferences(mDefaultSaveName, Context.MODE_PRIVATE);
    	loadFromSharedPreferences();
    }
    
	private void loadFromSharedPreferences()
	{
		String encodedScore = mSharedPrefs.getString(mDefaultSaveName, "");
        if(!encodedScore.equals(""))
        {
	        mLocalScore = Base64.decode(encodedScore, Base64.DEFAULT);
	        mObserver.scoreChanged(mLocalScore);	        
        }
        else
        {
        	mLocalScore = null;
        }
	}

	private void setScoreInSharedPreferences()
	{
		// A null score is written as an empty string, which loadFromSharedPreferences reads back
		// as no save; apply writes to disk asynchronously.
		String encodedScore = "";
		if(mLocalScore != null)
			encodedScore = Base64.encodeToString(mLocalScore, Base64.DEFAULT);
    	SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mDefaultSaveName, encodedScore);
        editor.apply();
		
	}

	/**
	 * Shares a lock with the merge in loadFromSnapshot so the two replacements of mLocalScore do
	 * not interleave. While disconnected, only memory and preferences get the new bytes.
	 */
	public synchronized void setScore(byte[] score) {
		mLocalScore = score;
		setScoreInSharedPreferences();
		if(mGameHelper.getApiClient() != null && mGameHelper.getApiClient().isConnected()) {
			saveSnapshot();
		}
		
	}

	/**
	 * Both views are started for result with REQUEST_LEADERBOARD, so the result returns to the
	 * activity's onActivityResult; while disconnected nothing happens.
	 */
	public void showLeaderboard(boolean campaignOnly) {
		GoogleApiClient apiClient = mGameHelper.getApiClient();
		if(apiClient != null && apiClient.isConnected()) {
			if(campaignOnly) {
		        mActivity.startActivityForResult(Games.Leaderboards
		                .getLeaderboardIntent(apiClient,
		                		CAMPAIGN_LEADERBOARD_ID),
		                	REQUEST_LEADERBOARD);
			}
			else
			{
				mActivity.startActivityForResult(Games.Leaderboards
		                .getAllLeaderboardsIntent(apiClient),
		                REQUEST_LEADERBOARD);
			}
		}
	}

	/**
	 * Fire and forget: any exception, and any call while disconnected, is silently ignored.
	 */
	public void unlockAchievement(String achievementId) {
		GoogleApiClient apiClient = mGameHelper.getApiClient();
		if(apiClient != null && apiClient.isConnected()) {
			try {
				Games.Achievements.unlock(mGameHelper.getApiClient(), achievementId);
			} catch (Exception e) {
			}
		}
	}

	public void submitCampaignLeaderboardScore(String value) {
		GoogleApiClient apiClient = mGameHelper.getApiClient();
		if(apiClient != null && apiClient.isConnected()) {
			try {
				// A value that is not a plain int, such as "12a" or one above 2147483647, makes
				// parseInt throw and nothing is submitted; the infinite score follows the same
				// rule.
				int scoreInteger = Integer.parseInt(value);
				Games.Leaderboards.submitScore(apiClient, CAMPAIGN_LEADERBOARD_ID, scoreInteger);
			} catch(Exception e) {
			}
		}
	}
	    
	public void submitInfiniteLeaderboardScore(String value) {
		GoogleApiClient apiClient = mGameHelper.getApiClient();
		if(apiClient != null && apiClient.isConnected()) {
			try {
				int scoreInteger = Integer.parseInt(value);
				Games.Leaderboards.submitScore(apiClient, INFINITE_LEADERBOARD_ID, scoreInteger);
			} catch(Exception e) {
			}
		}
	}	
	
	/**
     * Starts saving the game.
     * Opens the snapshot and writes the score into it.
     */
    void saveSnapshot() {
        // Opening the snapshot and resolving conflicts block on await, so they run in the
        // background. The write happens in onPostExecute.
        AsyncTask<Void, Void, Snapshot> task =
            new AsyncTask<Void, Void, Snapshot>() {
                // Passing true creates the snapshot when none exists under this name; conflicts
                // are settled inside processSnapshotOpenResult before a snapshot is returned.
                @Override
                protected Snapshot doInBackground(Void... params) {
                    // Open the saved game using its name.
	                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGameHelper.getApiClient(),
	                        mDefaultSaveName, true).await();
                    return processSnapshotOpenResult(result, 0);
                }

                @Override
                protected void onPostExecute(Snapshot snapshot) {
                    try
                    {
						// Runs on the UI thread, and mLocalScore already includes any merge done
						// while settling conflicts. A null snapshot, from a failed open or
						// unresolved conflicts, makes this line throw and leads to the failure
						// toast.
						snapshot.getSnapshotContents().writeBytes(mLocalScore);
						// Commit the operation
						
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
							.setDescription("Synced at: " + Calendar.getInstance().getTime())
							.build();
	
						// commitAndClose is not awaited, so the success toast only means the
						// commit was issued.
						Games.Snapshots.commitAndClose(mGameHelper.getApiClient(),
								snapshot, metadataChange);
	                    
	                    showToast("Game saved.");
                    }
                    catch(Exception e)
                    {
                    	showToast("Failed to save game.");
                    }
                }
            };

        task.execute();
    }

    private void showToast(final String message) {
    	// Also called from doInBackground, so the toast is shown on the UI thread.
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    		}
    	});
    }

    /**
     * Opens the cloud save without settling conflicts; on any status other than STATUS_OK it is
     * only logged and nothing changes locally.
     */
    public void loadFromSnapshot() {
        AsyncTask<ScoreHandler, Void, Integer > task =
            new AsyncTask<ScoreHandler, Void, Integer >() {
                @Override
                protected Integer doInBackground(ScoreHandler... params) {
                    // Open the saved game using its name.
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
                            mGameHelper.getApiClient(), mDefaultSaveName, true)
                            .await();

                    int status = result.getStatus().getStatusCode();
                    if (status == GamesStatusCodes.STATUS_OK) {
						Snapshot snapshot = result.getSnapshot();
						try
						{
							// The cloud copy is only read, so discardAndClose releases it
							// unchanged; the merged result is kept locally and not uploaded here.
							byte[] data = snapshot.getSnapshotContents().readFully();
							Games.Snapshots.discardAndClose(mGameHelper.getApiClient(), snapshot);
							// mLocalScore is null when nothing was saved locally. It is replaced
							// here on the background thread, under the lock that setScore takes.
							synchronized(ScoreHandler.this) {
								mLocalScore = mObserver.resolveConflict(mLocalScore, data);
								setScoreInSharedPreferences();
							}
		                    
		                    showToast("Resolved conflict with local game.");
		                    Log.v(TAG,  "Successfully loaded snapshot.");
		                    return status;
						}
						catch(Exception e)
						{
							showToast("Failed to load game.");
		                    // A failed read or merge returns STATUS_INTERNAL_ERROR, so
		                    // onPostExecute skips notifying the observer.
		                    return GamesStatusCodes.STATUS_INTERNAL_ERROR;
						}
                    } else {
                        Log.e(TAG, "Error while loading: " + status);
                    }
                    return status;
                }

                @Override
                protected void onPostExecute(Integer  status) {
                	// Runs on the UI thread; only a successful merge pushes the merged bytes to
                	// the game.
                	if(status == GamesStatusCodes.STATUS_OK) {
	                	mObserver.scoreChanged(mLocalScore);
                	}
                }
            };

        task.execute(this);
    }

    /**
     * retryCount is incremented first, so a call with 0 handles attempt 1. On a conflict the
     * observer merges both copies, the result replaces the local save and is written into the
     * snapshot, and the awaited resolveConflict result is handled recursively. With the cap of 10,
     * attempts 1 to 9 recurse and attempt 10 resolves once more, then logs, toasts and gives up.
     */
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        retryCount++;

        try
        {
	        int status = result.getStatus().getStatusCode();

			Log.v(TAG, "Save Result status: " + status);
	
	        if (status == GamesStatusCodes.STATUS_OK) {
	            return result.getSnapshot();
	        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
	            return result.getSnapshot();
	        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
	            Snapshot snapshot = result.getSnapshot();
	            Snapshot conflictSnapshot = result.getConflictingSnapshot();
	            byte[] snapshotData = snapshot.getSnapshotContents().readFully();
	            byte[] conflictData = conflictSnapshot.getSnapshotContents().readFully();
	            byte[] resolved = mObserver.resolveConflict(snapshotData, conflictData);
	            mLocalScore = resolved;
	            setScoreInSharedPreferences();
	            snapshot.getSnapshotContents().writeBytes(resolved);
	            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(mGameHelper.getApiClient(),
	                                        result.getConflictId(), snapshot).await();
	            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
	                return processSnapshotOpenResult(resolveResult, retryCount);
	            } else {
	                String message = "Could not resolve snapshot conflicts";
	                Log.e(TAG, message);
	                showToast(message);
	            }
	        }
        }
        catch(Exception e){
        	Log.e(TAG, "Could not process the snapshot", e);
        }
        // Any exception, or too many conflicts, returns null.
        return null;
    }

}
