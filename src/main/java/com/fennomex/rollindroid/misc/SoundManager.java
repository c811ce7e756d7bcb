/*
 * Loads every .wav file at the root of the app's assets into one SoundPool, keyed by file name,
 * when the single instance is made, and plays one by that name on request. createInstance must run
 * before getInstance, which gives null until then.
 */
package com.fennomex.rollindroid.misc;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the app's .wav assets by name through one SoundPool, loaded when it is created.
 */
public class SoundManager {
	private static final String TAG = SoundManager.class.getName();
	private static SoundManager sInstance = null;
	private SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private Map<String, Integer> mSoundIds = new HashMap<String, Integer>();

	public static void createInstance(Context context) {
		sInstance = new SoundManager(context);
	}

	public static SoundManager getInstance() {
		return sInstance;
	}

	private SoundManager(Context context) {
		AssetManager assets = context.getAssets();
		// The try encloses the whole loop, so one file that fails to list or open ends the
		// loading, and the files after it are never loaded.
		try {
			for(String name : assets.list("")) {
				if(name.endsWith(".wav")) {
					mSoundIds.put(name, mSoundPool.load(assets.openFd(name), 1));
				}
			}
		} catch(IOException e) {
			Log.e(TAG, "could not load the sounds", e);
		}
	}

	public void play(String wavName) {
		Integer soundId = mSoundIds.get(wavName);
		if(soundId == null) {
			Log.w(TAG, "no sound " + wavName);
			return;
		}
		Log.v(TAG, "playing " + wavName);
		// Plays at full volume on both sides, at the lowest priority, with no loop and at normal
		// rate.
		mSoundPool.play(soundId, 1, 1, 0, 0, 1);
	}
}
