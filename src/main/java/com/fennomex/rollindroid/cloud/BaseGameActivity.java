package com.fennomex.rollindroid.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that signs in to Google Play games through its GameHelper, reporting to itself.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	public static final int CLIENT_GAMES = 1;
	private GameHelper mGameHelper = null;
	private int mRequestedClients = CLIENT_GAMES;

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	/**
	 * Made on first use, which may come before onCreate.
	 */
	public GameHelper getGameHelper() {
		if(mGameHelper == null) {
			mGameHelper = new GameHelper(this, mRequestedClients);
		}
		return mGameHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGameHelper().setup(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGameHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		mGameHelper.onActivityResult(requestCode, responseCode, intent);
	}
}
