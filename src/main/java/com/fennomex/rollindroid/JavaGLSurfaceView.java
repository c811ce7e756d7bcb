/*
 * Hosts the native GL renderer in a view that keeps its EGL context across pause where the
 * platform allows, and treats each touch-down on the view as a pause request to native code.
 */
package com.fennomex.rollindroid;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

class JavaGLSurfaceView extends GLSurfaceView 
{
	private static final String TAG = JavaGLSurfaceView.class.getName();
	JavaRenderer mRenderer;
	public JavaGLSurfaceView(RollinDroidJavaActivity activity) 
	{
		super(activity);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	      setPreserveEGLContextOnPause(true);
	    }
		mRenderer = new JavaRenderer(activity);
    	setRenderer(mRenderer);
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			nativePause();
		}
	    return true;
	}

	private static native void nativePause();
}
