/*
 * run builds each screen from the intent the one before it started. runUntilNextScreen advances
 * the main looper in steps until the app starts another activity of its own, then hands that
 * intent back to run. actAsUser is called at most once per screen and picks its gesture by the
 * activity's class. The application's queue of started activities is the only link between
 * screens.
 */
package com.renralia.joshige.gssp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;

/**
 * Starts the app in its host, Robolectric: launches LogoActivity as the launcher does, runs the
 * main looper, starts each activity the app asks for and prints the screens it reaches. A screen
 * that waits for the user gets one tap (the splash anywhere, the account screen's first band), and
 * the prologue movie plays to its end. Runs the game-server stand-in unless one is running.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer(GameServer.DEFAULT_PORT, 1);
		// An IOException from start is read as the port being held already; server becomes null so
		// the end of run leaves that server running.
		try {
			server.start();
		} catch (IOException e) {
			server = null;
			System.out.println("host: using the game server already running");
		}
		// The host's media player knows every placeholder as a 1 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		// setClassName makes the launcher intent explicit, so it resolves to LogoActivity without
		// intent matching.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
		StringBuilder chain = new StringBuilder();
		// At most 8 screens are built, and the loop stops sooner once runUntilNextScreen returns
		// null.
		for (int screens = 0; intent != null && screens < 8; screens++) {
			// The class is loaded by the name in the intent's component, so only explicit intents
			// work here; asSubclass throws if the name is no Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the new activity through create, start and resume before it is read.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			chain.append(chain.length() == 0 ? "" : " -> ").append(type.getSimpleName());
			System.out.println("host: screen " + type.getSimpleName());
			intent = runUntilNextScreen(activity);
		}
		System.out.println("host: " + chain);
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Up to 100 rounds of 200 ms looper time plus 50 ms real sleep give a screen at most 20 s of
	 * app time, about 5 s of wall time.
	 */
	private Intent runUntilNextScreen(Activity activity) throws InterruptedException {
		boolean tapped = false;
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// getNextStartedActivity takes the intent off the queue, so one aimed at another
			// package is dropped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				return next;
			}
			// The web view screen ends the walk on its first round, whatever page it has loaded by
			// then.
			if (activity instanceof WebviewActivity) {
				WebviewActivity webviewActivity = (WebviewActivity) activity;
				System.out.println("host: web view loads " + shadowOf(webviewActivity.webView).getLastLoadedUrl());
				return null;
			}
			// Round 10 follows 11 idles, 2.2 s of app time, and i reaches 10 only once, so each
			// screen gets at most one gesture.
			if (i == 10 && !tapped) {
				tapped = actAsUser(activity);
			}
			Thread.sleep(50);
		}
		return null;
	}

	private boolean actAsUser(Activity activity) {
		if (activity instanceof AttentionActivity) {
			System.out.println("host: user taps the splash");
			return tap(activity, 100f, 100f);
		}
		if (activity instanceof NonmemberActivity) {
			// Scales y from a 1280-high layout: a 1280 display gives 830, a 640 one gives 415.
			float y = activity.getWindowManager().getDefaultDisplay().getHeight() / 1280.0f * 830f;
			System.out.println("host: user taps the first band");
			return tap(activity, 360f, y);
		}
		if (activity instanceof MoviePlayerActivity) {
			System.out.println("host: the prologue plays to its end");
			MoviePlayerActivity movie = (MoviePlayerActivity) activity;
			// Prepared is called before completion, as in playback, with a null player.
			shadowOf(movie.videoView).getOnPreparedListener().onPrepared(null);
			shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
			return true;
		}
		return false;
	}

	/**
	 * Sends only ACTION_DOWN, straight to the activity's onTouchEvent and not through its views;
	 * always returns true.
	 */
	private boolean tap(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		return true;
	}
}
