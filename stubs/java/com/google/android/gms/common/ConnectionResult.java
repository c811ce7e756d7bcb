package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for a failed sign-in: its resolution is the system's screen that adds a Google account.
 */
public class ConnectionResult {
	public boolean hasResolution() {
		return true;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT)
				.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"}), requestCode);
	}
}
