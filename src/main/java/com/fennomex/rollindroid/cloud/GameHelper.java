package com.fennomex.rollindroid.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs in to Google Play games: quietly at start, and through the sign-in screen when the player
 * asks for it. Reports each outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = GameHelper.class.getName();
	private static final int REQUEST_RESOLVE = 9001;
	// A Games screen answers this when the player signed out there.
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private Activity mActivity;
	private int mRequestedClients;
	private GoogleApiClient.Builder mBuilder = null;
	private GoogleApiClient mApiClient = null;
	private GameHelperListener mListener = null;
	// Only a sign-in that the player asked for may show the sign-in screen.
	private boolean mUserInitiated = false;

	public GameHelper(Activity activity, int requestedClients) {
		mActivity = activity;
		mRequestedClients = requestedClients;
	}

	/**
	 * The builder that setup builds the client from, so APIs added to it reach the client.
	 */
	public GoogleApiClient.Builder createApiClientBuilder() {
		mBuilder = new GoogleApiClient.Builder(mActivity, this, this);
		if((mRequestedClients & BaseGameActivity.CLIENT_GAMES) != 0) {
			mBuilder.addApi(Games.API);
			mBuilder.addScope(Games.SCOPE_GAMES);
		}
		return mBuilder;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		if(mBuilder == null) {
			createApiClientBuilder();
		}
		mApiClient = mBuilder.build();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void onStart() {
		mUserInitiated = false;
		mApiClient.connect();
	}

	public void onStop() {
		mApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		if(mApiClient.isConnected()) {
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiated = true;
		mApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if(mUserInitiated && result.hasResolution()) {
			mUserInitiated = false;
			result.startResolutionForResult(mActivity, REQUEST_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if(responseCode == RESULT_RECONNECT_REQUIRED) {
			Log.v(TAG, "signed out on a Games screen");
			mApiClient.disconnect();
		} else if(requestCode == REQUEST_RESOLVE) {
			if(responseCode == Activity.RESULT_OK) {
				mApiClient.connect();
			} else {
				mListener.onSignInFailed();
			}
		}
	}
}
