package com.fennomex.rollindroid;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the stand-in engine (stubs/native/engine.c), for the start and the tests:
 * it plays the game's part, pushing messages and taking the log of the calls the engine got, and
 * does the GL thread's part, which Robolectric lacks.
 */
public class StandInEngine {
	static {
		System.loadLibrary("main");
	}

	public static native void push(String message);

	public static native String takeLog();

	/**
	 * Starts the launcher activity as Android does, then creates and sizes its GL surface.
	 */
	public static RollinDroidJavaActivity launch() throws InterruptedException {
		RollinDroidJavaActivity activity = Robolectric.buildActivity(RollinDroidJavaActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		renderer(activity).onSurfaceCreated(null, null);
		renderer(activity).onSurfaceChanged(null, window.getWidth(), window.getHeight());
		settle();
		return activity;
	}

	public static JavaGLSurfaceView glView(RollinDroidJavaActivity activity) {
		return (JavaGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static JavaRenderer renderer(RollinDroidJavaActivity activity) {
		return glView(activity).mRenderer;
	}

	/**
	 * The engine pushes the message and renders a frame, whose message is then handled.
	 */
	public static void send(RollinDroidJavaActivity activity, String message) throws InterruptedException {
		push(message);
		renderer(activity).onDrawFrame(null);
		settle();
	}

	/**
	 * Waits for the background tasks, then runs what is posted to the main thread, twice over
	 * since that may start more; the GL thread gets a moment too.
	 */
	public static void settle() throws InterruptedException {
		for(int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			done.await();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
	}
}
