/*
 * Runs the game: it loads the native libraries, registers itself and the asset manager with native
 * code, shows the GL view and sends touches, back presses and sign-in status down as int arrays or
 * keyword/value pairs. Native code answers with "keyword value" strings that handleNativeMessage
 * routes to scores, leaderboards, achievements, sound, analytics, the browser or exit. Save bytes
 * cross between native code and the score handler as UTF-8 strings through the ChangeObserver
 * callbacks.
 */
package com.fennomex.rollindroid;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.fennomex.rollindroid.cloud.AnalyticsHelper;
import com.fennomex.rollindroid.cloud.BaseGameActivity;
import com.fennomex.rollindroid.cloud.GameHelper;
import com.fennomex.rollindroid.misc.ScoreHandler;
import com.fennomex.rollindroid.misc.SoundManager;
import com.fennomex.rollindroid.misc.VisibilityHelper;

import java.io.UnsupportedEncodingException;

public class RollinDroidJavaActivity extends BaseGameActivity implements ScoreHandler.ChangeObserver 
{
	private static final String TAG = RollinDroidJavaActivity.class.getName();
	private GLSurfaceView mGLView;
	private AssetManager mAssetManager;
	private ScoreHandler mScoreHandler;
	private VisibilityHelper mVisibilityHelper;
	private AnalyticsHelper mAnalyticsHelper;
    private static native void test();
    private static native boolean setAssetManager(AssetManager mgr);
    private static native void sendValue(String keyword, String value);
    private static native void registerThisObject();
    private static native void sentTouches(int[] touches);
    private static native String nativeResolveConflict(String state0, String state1); 

    static 
    {
    	// Both libraries load once, when the class is initialized, before any native method here
    	// can run.
    	System.loadLibrary("gnustl_shared");
    	System.loadLibrary("main"); 
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	// Setup game helper
        setRequestedClients(BaseGameActivity.CLIENT_GAMES);

        GameHelper gameHelper = getGameHelper();
        
        // Setup google API client
        GoogleApiClient.Builder builder = gameHelper.createApiClientBuilder();
        builder.addScope(Drive.SCOPE_APPFOLDER);
        builder.addApi(Drive.API);

    	// The asset manager and this object reach native code before the GL view, and so its
    	// renderer, is created.
    	mAssetManager = getAssets(); 
    	setAssetManager(mAssetManager);

    	SoundManager.createInstance(getApplicationContext());
    	registerThisObject();
        mGLView = new JavaGLSurfaceView(this);
        setContentView(mGLView);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	mVisibilityHelper = new VisibilityHelper(this);
            mGLView.setOnSystemUiVisibilityChangeListener(mVisibilityHelper);
        }
    	goFullscreen();
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Created after mGLView is set, because the constructor reads saved preferences and may
        // call scoreChanged at once, which queues onto the GL view.
        mScoreHandler = new ScoreHandler(this, this, getGameHelper());
        
        RollinDroidApplication rda = (RollinDroidApplication) getApplicationContext();
        mAnalyticsHelper = new AnalyticsHelper(rda.getTracker());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    	// The GL view is paused and resumed with the activity so its rendering thread stops and
    	// restarts with it.
    	mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	mGLView.onResume();
    }

    @Override
    public void onBackPressed() {
    	// Back never reaches the default handling, so the activity is not finished here; native
    	// code gets a back message and can reply with exit.
    	sendValue("back","");    	
    }
    
    /**
     * Each pointer still on screen goes to native code as an id, x, y triple, with y counted up
     * from the bottom of the window; normal dispatch then continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    { 
    	final int touchCount = ev.getPointerCount();
    	int ignored = -1;
    	int[] touches;

		// The pointer that was lifted or cancelled is no longer on the screen
		int action = ev.getActionMasked();
        // On an up or cancel the pointer at the action index is dropped and the array is one
        // triple shorter. Example: two pointers with ACTION_POINTER_UP at index 1 give a three-int
        // array holding only pointer 0; a last ACTION_UP gives an empty array.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_CANCEL)) {
	    	touches = new int[(touchCount - 1) * 3];
			ignored = ev.getActionIndex();
    	} else {
    		touches = new int[touchCount * 3];
    	}
    	
		// Example: with a decor view height of 1920, a touch at y 100 is sent as 1820.
		int height = getWindow().getDecorView().getHeight();
		int t = 0;
		for(int i = 0; i < touchCount; i ++) {
			if (i == ignored) continue;
    		touches[t + 0] = ev.getPointerId(i);
    		touches[t + 1] = (int)ev.getX(i); 
    		touches[t + 2] = height - (int)ev.getY(i); 
    		t += 3;
    	}
    	sentTouches(touches);
    	return super.dispatchTouchEvent(ev);
    } 

    public int playSound(String wavName) {
    	SoundManager.getInstance().play(wavName); 
    	return 0; 
    }

	/**
	 * Does nothing before KitKat; later it hides both system bars in sticky immersive mode.
	 */
	public void goFullscreen()
	{
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mGLView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                  // Navigation bar will be translucent, prepared for transient display
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  // Status bar will be translucent, prepared for transient display
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
	}
	
	/**
	 * Splits at the first space: "play-sound jump.wav" gives keyword play-sound and value
	 * jump.wav, and the value may hold more spaces, as analytics messages do. A message with no
	 * space is ignored, so even exit needs a trailing space. Unknown keywords do nothing.
	 */
	public void handleNativeMessage(final String message) {
		int indexOfSpaceDelimiter = message.indexOf(' ');
		if(indexOfSpaceDelimiter == -1)
		    return;
        final String keyword = message.substring(0, indexOfSpaceDelimiter);
        final String value = message.substring(indexOfSpaceDelimiter + 1);

		if(keyword.equals("update-state")){
			byte[] score = value.getBytes();
			mScoreHandler.setScore(score);
		}
		if(keyword.equals("sign-in")){
			getGameHelper().beginUserInitiatedSignIn();
		}
		if(keyword.equals("show-all-leaderboards")){
			mScoreHandler.showLeaderboard(false);
		}
		if(keyword.equals("show-campaign-leaderboard")){
			mScoreHandler.showLeaderboard(true);
		}
		if(keyword.equals("submit-campaign-leaderboard-score")){
			mScoreHandler.submitCampaignLeaderboardScore(value);
		}
		if(keyword.equals("submit-infinite-leaderboard-score")){
			mScoreHandler.submitInfiniteLeaderboardScore(value);
		}
		if(keyword.equals("unlock-achievement")){
			mScoreHandler.unlockAchievement(value);
		}
		if(keyword.equals("play-sound")){
			playSound(value);
		}
		if(keyword.equals("ga")){
			mAnalyticsHelper.track(value);
		}
		if(keyword.equals("open-browser")){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(value));
			startActivity(i);
		}
		if(keyword.equals("exit")) {
			finish();
		}
    }
	
	/**
	 * Called on the UI thread by the score handler; queueEvent makes sendValue run on the GL
	 * rendering thread instead.
	 */
	public void scoreChanged(final byte[] score) {
		mGLView.queueEvent(new Runnable() {
	        public void run() {	
        		sendValue("new-score", bytesToString(score));
	        }
	    });
	}

	/**
	 * Called from the score handler's background tasks; native code merges the two states, and a
	 * null side reaches it as an empty string.
	 */
	public byte[] resolveConflict(byte[] localScore, byte[] serverScore) {
		String scoreResolved = nativeResolveConflict(bytesToString(localScore),bytesToString(serverScore));
		return scoreResolved.getBytes();
	}

	private String bytesToString(byte[] scoreBytes) {
		String score = "";
        try {
        	if(scoreBytes != null)
        		score = new String(scoreBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return score;
	}

	/**
	 * Both sign-in outcomes reapply fullscreen and report signin-status to native code; success
	 * also starts loading the cloud save.
	 */
	@Override
	public void onSignInFailed() {
		Log.v(TAG, "sign in failed");
		goFullscreen();
		sendValue("signin-status", "signed-out");
	}

	@Override
	public void onSignInSucceeded() {
		Log.v(TAG, "sign in succeeded");
		goFullscreen();
		mScoreHandler.loadFromSnapshot();
		sendValue("signin-status", "signed-in");
	}

	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if(responseCode == GameHelper.RESULT_RECONNECT_REQUIRED) {
			sendValue("signin-status", "signed-out");
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}
}
