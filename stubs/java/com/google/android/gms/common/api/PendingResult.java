package com.google.android.gms.common.api;

/**
 * Stand-in for a pending call: the stand-in services answer at once, so the result is ready.
 */
public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public R await() {
		return mResult;
	}
}
