/*
 * Listens for changes to the system UI flags and, when the fullscreen flag has been cleared, as
 * when the bars come back, has the activity go fullscreen again.
 */
package com.fennomex.rollindroid.misc;

import android.view.View;

import com.fennomex.rollindroid.RollinDroidJavaActivity;

/**
 * Hides the system bars again whenever they come back.
 */
public class VisibilityHelper implements View.OnSystemUiVisibilityChangeListener {
	private RollinDroidJavaActivity mActivity;

	public VisibilityHelper(RollinDroidJavaActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			mActivity.goFullscreen();
		}
	}
}
