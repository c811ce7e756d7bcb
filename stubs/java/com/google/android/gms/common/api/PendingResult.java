package com.google.android.gms.common.api;

import android.os.Looper;

/**
 * Stand-in for a pending call: the stand-in services answer at once, so the result is ready. As
 * with the service, it may not be awaited on the main thread.
 */
public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		if(Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("await must not be called on the main thread");
		}
		return mResult;
	}
}
