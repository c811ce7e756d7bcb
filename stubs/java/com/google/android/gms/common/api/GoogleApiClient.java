package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google sign-in client, which is not rebuilt: it signs in with the device's
 * Google account, and fails, with a resolution, when there is none.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;
		private final List<Object> mRequested = new ArrayList<Object>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			mRequested.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			mRequested.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	/**
	 * Unlike the real client, which connects in the background and reports later, this stub
	 * decides at once from the device's Google accounts and calls back before connect returns,
	 * even when already connected.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
		mConnected = accounts.length > 0;
		Log.i("gms", "connect " + mBuilder.mRequested + ": " + (mConnected ? accounts[0].name : "no Google account"));
		if(mConnected) {
			mBuilder.mCallbacks.onConnected(null);
		} else {
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult());
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
