/*
 * Forwards the GL thread's surface callbacks to native init, resize and render functions, then
 * after each frame polls native code for one pushed string and hands it to the activity on the UI
 * thread.
 */
package com.fennomex.rollindroid;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class JavaRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = JavaRenderer.class.getName();
	private RollinDroidJavaActivity mActivity;

	public JavaRenderer(RollinDroidJavaActivity activity) {
		mActivity = activity;
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "surface created");
		nativeInit();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        Log.v(TAG, "surface changed");
		nativeResize(w, h);
    }

	public void onDrawFrame(GL10 gl) {
		nativeRender();

		// Polled once per frame, so at most one native message is delivered per frame; null or
		// empty results are skipped.
		final String message = getPushedStrings();
		if((message != null) && (message.compareTo("") != 0)) {
			mActivity.runOnUiThread(new Runnable()
			{
				public void run() {
					mActivity.handleNativeMessage(message); 
				}
			});
		}
	}

	public void onSurfaceDestroy() {
		Log.i(TAG, "surface destroyed");
	}

	private static native void nativeInit();
	private static native void nativeResize(int w, int h);
	private static native void nativeRender();
	private static native void nativeDone();
	public static native String getPushedStrings();
}
