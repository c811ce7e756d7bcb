/*
 * Runs the whole activity under Robolectric against the StandInEngine native library. Each test
 * launches RollinDroidJavaActivity and feeds the engine messages through rendered frames. It then
 * checks the calls the engine logged, the gms log lines from the Google service classes, shared
 * preferences, toasts and started intents. Saved state is checked in two places: the rd-save1
 * preference, kept as Base64, and the Games snapshot of the same name.
 */
package com.fennomex.rollindroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fennomex.rollindroid.misc.SoundManager;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static com.fennomex.rollindroid.StandInEngine.launch;
import static com.fennomex.rollindroid.StandInEngine.send;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RollinDroidTest {
	/**
	 * Gathers every engine call taken during one test, since each takeLog hands over only what
	 * came after the one before; a later assertion can therefore match calls an earlier one
	 * already took.
	 */
	private final StringBuilder mEngineLog = new StringBuilder();

	@Before
	public void clearEngineLog() {
		// The engine's log lives in the native library across tests, so it is drained here and
		// each test sees only its own calls.
		StandInEngine.takeLog();
	}

	// Calls from the GL thread are awaited.
	private void assertEngineGot(String calls) throws InterruptedException {
		// Polls up to 50 times, 100 ms apart, so for about 5 seconds, for the calls as consecutive
		// whole lines in that order; the trailing newline keeps a call from matching the start of
		// a longer one.
		for(int i = 0; i < 50 && mEngineLog.append(StandInEngine.takeLog()).indexOf(calls + "\n") < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(calls + " in " + mEngineLog, mEngineLog.indexOf(calls + "\n") >= 0);
	}

	/**
	 * Joins the gms log lines that start with the prefix, each ended by a newline, giving an empty
	 * string when none match, so a test can compare a whole sequence of hits at once.
	 */
	private String google(String prefix) {
		String lines = "";
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("gms")) {
			lines += item.msg.startsWith(prefix) ? item.msg + "\n" : "";
		}
		return lines;
	}

	private void addGoogleAccount() {
		// GoogleApiClient.connect signs in only when the account manager holds a com.google
		// account, so every connect after this succeeds.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
	}

	private String localState() {
		// A missing entry gives the default empty string, which decodes to an empty state.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("rd-save1", Context.MODE_PRIVATE).getString("rd-save1", "");
		return new String(Base64.decode(saved, Base64.DEFAULT));
	}

	// As the service, the stand-in is not awaited on the main thread, where the tests run.
	private static <R> R await(final PendingResult<R> pending) throws Exception {
		// pending.await throws on the main thread, so it runs on a new thread while get blocks
		// here until it returns, rethrowing any failure wrapped in an ExecutionException.
		FutureTask<R> task = new FutureTask<R>(new Callable<R>() {
			public R call() {
				return pending.await();
			}
		});
		new Thread(task).start();
		return task.get();
	}

	private String cloudState() throws Exception {
		return new String(await(Games.Snapshots.open(null, "rd-save1", true)).getSnapshot().getSnapshotContents().readFully());
	}

	// The stand-in server outlives each test.
	private void setCloudState(String state) throws Exception {
		Snapshots.OpenSnapshotResult opened = await(Games.Snapshots.open(null, "rd-save1", true));
		// A race in an earlier test can leave the save in conflict, which is settled with the
		// opened copy before the new state is written.
		if(opened.getConflictId() != null) {
			opened = await(Games.Snapshots.resolveConflict(null, opened.getConflictId(), opened.getSnapshot()));
		}
		opened.getSnapshot().getSnapshotContents().writeBytes(state.getBytes());
		Games.Snapshots.commitAndClose(null, opened.getSnapshot(), new SnapshotMetadataChange.Builder().build());
	}

	// Two signed-in players save, and both opens finish before either commits.
	private RollinDroidJavaActivity raceTwoSaves() throws Exception {
		setCloudState("");
		addGoogleAccount();
		RollinDroidJavaActivity first = launch(), second = launch();
		// Pushing and drawing by hand skips the settle that send does, so the first activity's
		// save is left pending while the second one's begins.
		StandInEngine.push("update-state a");
		StandInEngine.renderer(first).onDrawFrame(null);
		send(second, "update-state bb");
		// Drops the calls made so far, so the tests that use this see only what their own messages
		// cause.
		StandInEngine.takeLog();
		return first;
	}

	@Test
	public void launchRegistersWithTheEngineAndHandsOnTheSavedState() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("rd-save1", Context.MODE_PRIVATE).edit()
				.putString("rd-save1", Base64.encodeToString("level=2".getBytes(), Base64.DEFAULT)).commit();
		RollinDroidJavaActivity activity = launch();
		assertEngineGot("setAssetManager\nregisterThisObject");
		// No account has been added, so the quiet sign-in at start fails and the game is told it
		// is signed out.
		assertEngineGot("sendValue signin-status signed-out");
		assertEngineGot("sendValue new-score level=2");
		assertNotEquals(0, StandInEngine.glView(activity).getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((RollinDroidApplication) activity.getApplication()).getTracker();
		// The whole log is compared, so exactly one tracker must have been made by now.
		assertEquals("new tracker UA-XXXXXXXX-X\n", google("new tracker"));
	}

	@Test
	public void eachFrameRendersAndHandlesAtMostOneMessage() throws Exception {
		RollinDroidJavaActivity activity = launch();
		View window = activity.getWindow().getDecorView();
		assertEngineGot("nativeInit\nnativeResize " + window.getWidth() + " " + window.getHeight());
		// Two messages queue up: push adds "ga a", then send adds "ga b" and draws one frame,
		// which handles only "ga a", so a single hit shows until the next frame.
		StandInEngine.push("ga a");
		send(activity, "ga b");
		assertEngineGot("nativeRender");
		assertEquals("hit {category=a}\n", google("hit"));
		StandInEngine.renderer(activity).onDrawFrame(null);
		assertEquals("hit {category=a}\nhit {category=b}\n", google("hit"));
	}

	@Test
	public void touchesGoToTheEngineWithoutTheLiftedPointerAndReachTheView() throws Exception {
		RollinDroidJavaActivity activity = launch();
		int height = activity.getWindow().getDecorView().getHeight();
		MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pointers[0].id = 4;
		pointers[1].id = 5;
		places[0].x = 10;
		places[0].y = 100;
		// A pointer-up for the pointer at index 1, id 5, so only id 4 should reach the engine.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, pointers, places, 0, 0, 1, 1, 0, 0, 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
		// The engine's y runs up from the bottom: in a window 800 high, y 100 arrives as 700. A
		// single-pointer down arrives with id 0.
		assertEngineGot("sentTouches 4 10 " + (height - 100) + "\nsentTouches 0 20 " + (height - 30) + "\nnativePause");
	}

	@Test
	public void backGoesToTheEngineAndTheActivityStays() throws Exception {
		RollinDroidJavaActivity activity = launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key reaches the engine as the back message with an empty value, and the
		// activity does not finish.
		assertEngineGot("sendValue back ");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void updateStateIsStoredAndReachesTheEngineOnTheNextLaunch() throws Exception {
		send(launch(), "update-state level=5");
		assertEquals("level=5", localState());
		launch();
		assertEngineGot("sendValue new-score level=5");
	}

	@Test
	public void signInMergesTheCloudSaveWithTheLocalOne() throws Exception {
		// The cloud holds "c" and there is no account, so the sign-in message fails with a
		// resolution that starts the add-account screen for a result.
		setCloudState("c");
		RollinDroidJavaActivity activity = launch();
		send(activity, "update-state level=6");
		send(activity, "sign-in ");
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.getAction());
		// The account is added before the screen answers OK, so the connect that follows the OK
		// succeeds.
		addGoogleAccount();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
		StandInEngine.settle();
		// The engine gets the local state first and the cloud one second, and the merged level=6
		// becomes both the local state and the game's new score.
		assertEngineGot("nativeResolveConflict level=6 c");
		assertEngineGot("sendValue signin-status signed-in");
		assertEngineGot("sendValue new-score level=6");
		assertEquals("level=6", localState());
	}

	@Test
	public void updateStateWhileSignedInSavesToTheCloud() throws Exception {
		// With the account present, the quiet sign-in at launch succeeds, so the save goes to the
		// cloud and a toast confirms it.
		addGoogleAccount();
		send(launch(), "update-state level=7");
		assertEquals("level=7", cloudState());
		assertTrue(ShadowToast.showedToast("Game saved."));
	}

	@Test
	public void racingSavesAreMergedByTheNextSave() throws Exception {
		RollinDroidJavaActivity activity = raceTwoSaves();
		// After the race the cloud holds the first activity's "a". The next save, of "ccc", finds
		// the conflict and has the engine merge "a" with "bb". The merged "bb", not "ccc", ends up
		// both locally and in the cloud.
		assertEquals("a", cloudState());
		send(activity, "update-state ccc");
		assertEngineGot("nativeResolveConflict a bb");
		assertEquals("bb", localState());
		assertEquals("bb", cloudState());
		assertEquals("Game saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInLeavesTheLocalStateAloneWhileTheCloudSaveIsInConflict() throws Exception {
		send(raceTwoSaves(), "sign-in ");
		assertEngineGot("sendValue signin-status signed-in");
		// mEngineLog holds every call taken while waiting above, so no merge may appear anywhere
		// among them.
		assertFalse(mEngineLog.toString(), mEngineLog.toString().contains("nativeResolveConflict"));
		assertEquals("bb", localState());
	}

	@Test
	public void leaderboardsShowAndKeepNumericScoresWhileSignedIn() throws Exception {
		addGoogleAccount();
		RollinDroidJavaActivity activity = launch();
		send(activity, "show-all-leaderboards ");
		ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
		// The all-leaderboards screen is started for a result with request code 1 and names no
		// leaderboard.
		assertEquals(1, all.requestCode);
		assertNull(all.intent.getStringExtra("leaderboard"));
		send(activity, "show-campaign-leaderboard ");
		Intent campaign = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("CAMPAIGN_LEADERBOARD_ID_PLACEHOLDER", campaign.getStringExtra("leaderboard"));
		send(activity, "submit-campaign-leaderboard-score 42");
		// "4x" is not a number, so only the campaign score of 42 is submitted and a single
		// leaderboard line is logged.
		send(activity, "submit-infinite-leaderboard-score 4x");
		assertTrue(google("leaderboard").startsWith("leaderboard CAMPAIGN_LEADERBOARD_ID_PLACEHOLDER got 42,"));
		assertEquals(1, google("leaderboard").split("\n").length);
		// 10001 is GameHelper.RESULT_RECONNECT_REQUIRED, the answer of a Games screen where the
		// player signed out; GameHelper disconnects the client and the game is told it is signed
		// out.
		shadowOf(activity).receiveResult(campaign, 10001, null);
		assertEngineGot("sendValue signin-status signed-out");
		assertFalse(activity.getGameHelper().getApiClient().isConnected());
	}

	@Test
	public void achievementsUnlockWhileSignedIn() throws Exception {
		addGoogleAccount();
		send(launch(), "unlock-achievement first-roll");
		assertTrue(google("achievements unlocked").contains("first-roll"));
	}

	@Test
	public void gamesMessagesDoNothingWhileSignedOut() throws Exception {
		// No account is added, so the game stays signed out and none of these three messages
		// starts a screen or logs a leaderboard or achievement call.
		RollinDroidJavaActivity activity = launch();
		send(activity, "show-all-leaderboards ");
		send(activity, "submit-infinite-leaderboard-score 5");
		send(activity, "unlock-achievement first-roll");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", google("leaderboard") + google("achievements"));
	}

	@Test
	public void playSoundPlaysOnlyALoadedWav() throws Exception {
		RollinDroidJavaActivity activity = launch();
		send(activity, "play-sound beep.wav");
		// Only beep.wav is expected among the loaded assets, so nope.wav is skipped with a warning
		// and the pool records one play.
		send(activity, "play-sound nope.wav");
		// Both the pool and the list of plays kept by Robolectric's shadow are private, so they
		// are read by reflection.
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "mSoundPool");
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).size());
	}

	@Test
	public void gaSendsOneEventSplitIntoCategoryActionAndLabel() throws Exception {
		RollinDroidJavaActivity activity = launch();
		// The value splits at its first two spaces: "menu tap play again" gives category menu,
		// action tap and label "play again". Fewer words leave the later fields unset.
		send(activity, "ga menu tap play again");
		send(activity, "ga menu tap");
		send(activity, "ga menu");
		assertEquals("hit {category=menu, action=tap, label=play again}\nhit {category=menu, action=tap}\nhit {category=menu}\n",
				google("hit"));
	}

	@Test
	public void openBrowserViewsTheUrl() throws Exception {
		RollinDroidJavaActivity activity = launch();
		send(activity, "open-browser http://example.com/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/page"), view.getData());
	}

	@Test
	public void exitFinishesOnlyWithItsSpace() throws Exception {
		RollinDroidJavaActivity activity = launch();
		// A space separates a message's name from its value, so "exit" alone is not the exit
		// message, while "exit " with its empty value is.
		send(activity, "exit");
		assertFalse(activity.isFinishing());
		send(activity, "exit ");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void immersiveModeComesBackWithTheBarsAndAfterSignIn() throws Exception {
		RollinDroidJavaActivity activity = launch();
		StandInEngine.takeLog();
		View view = StandInEngine.glView(activity);
		view.setSystemUiVisibility(0);
		// Dispatching the change runs VisibilityHelper, which goes fullscreen again.
		view.dispatchSystemUiVisibilityChanged(0);
		assertNotEquals(0, view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// This time no change is dispatched, so the flags checked below are restored once the
		// cancelled sign-in screen returns.
		view.setSystemUiVisibility(0);
		send(activity, "sign-in ");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNotEquals(0, view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		assertEngineGot("sendValue signin-status signed-out");
	}

	@Test
	public void pauseAndResumeReachTheGlView() throws Exception {
		ActivityController<RollinDroidJavaActivity> controller = Robolectric.buildActivity(RollinDroidJavaActivity.class).setup();
		final List<String> calls = new ArrayList<String>();
		// Swaps in a GL view that only records its calls, after setup, so that the pause and
		// resume that follow reach this view.
		ReflectionHelpers.setField(controller.get(), "mGLView", new JavaGLSurfaceView(controller.get()) {
			public void onPause() {
				calls.add("pause");
			}

			public void onResume() {
				calls.add("resume");
			}
		});
		controller.pause().resume();
		assertEquals(Arrays.asList("pause", "resume"), calls);
	}
}
