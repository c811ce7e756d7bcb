/*
 * Runs the game under Robolectric, sending each standard-input line until input ends or the
 * activity finishes; after each step, show prints the engine's calls, log lines, new toasts and
 * started screens, and answers a screen started for a result with RESULT_OK, then reports again.
 */
package com.fennomex.rollindroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run by JUnitCore: launches the game under Robolectric, then each line of standard
 * input is a message that the stand-in engine pushes and a frame handles. Prints what the game was
 * told and what a player would see; a screen started for a result is answered as by a player who
 * accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private int mToastsShown = 0;

	@Test
	public void play() throws Exception {
		RollinDroidJavaActivity activity = StandInEngine.launch();
		show(activity);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !activity.isFinishing(); line = in.readLine()) {
			System.out.println("> " + line);
			StandInEngine.send(activity, line);
			show(activity);
		}
		System.out.println(activity.isFinishing() ? "the activity finished" : "end of input");
	}

	private void show(Activity activity) throws InterruptedException {
		for(String call : StandInEngine.takeLog().split("\n")) {
			if(!call.isEmpty()) {
				System.out.println("engine got: " + call);
			}
		}
		for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if(item.tag.equals("gms") || item.tag.startsWith("com.fennomex")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for(; mToastsShown < toasts.size(); mToastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text"));
		}
		ShadowActivity shadow = shadowOf(activity);
		while(shadow.peekNextStartedActivity() != null) {
			System.out.println("started: " + shadow.getNextStartedActivity().toUri(Intent.URI_INTENT_SCHEME));
		}
		ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
		if(screen != null && screen.requestCode >= 0) {
			if(Settings.ACTION_ADD_ACCOUNT.equals(screen.intent.getAction())) {
				System.out.println("the player adds the Google account player@example.com");
				shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
			}
			System.out.println("the screen answers OK");
			shadow.receiveResult(screen.intent, Activity.RESULT_OK, null);
			StandInEngine.settle();
			show(activity);
		}
	}
}
