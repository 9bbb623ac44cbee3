/*
 * Checks the screens shown before the game, and the AppConfig text helpers. A test builds one
 * screen with Robolectric, acts on it with a tap, a key or a dialog button, and reads the next
 * started screen through nextScreen. Some tests stop the local server, or restart it with another
 * number, to reach the failure and update paths. They restart it with 1 in finally, so later tests
 * meet the usual server. What one screen saves, such as accd or the top URL, is read back through
 * a fresh AppConfig.
 */
package com.renralia.joshige.gssp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.joshige.gssp2.charge.AppConfig;
import com.renralia.joshige.gssp2.charge.SessionStore;

import jp.adstore.tracking.android.AdStoreConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupScreensTest extends AppTestSupport {

	private static AppConfig config() {
		return new AppConfig(RuntimeEnvironment.getApplication());
	}

	private static void tap(Activity activity, float x, float y) {
		// Sends only ACTION_DOWN, with down time and event time both now; the screens act on the
		// down alone.
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps the middle of a band given in pixels of the 1280-high layout, as NonmemberActivity scales it. */
	private static void tapBand(NonmemberActivity activity, float x, float top, float bottom) {
		// The scale is display height over 1280. On a 1920-high display it is 1.5, so x 360 is
		// tapped at 540 and a band from 400 to 500 at y 675, plus 50 when settingsStore reports a
		// navigation bar.
		float magnif = activity.getWindowManager().getDefaultDisplay().getHeight() / 1280.0f;
		float offset = activity.settingsStore.hasNavigationBar() ? 50f : 0f;
		tap(activity, magnif * x, magnif * (top + bottom) / 2 + offset);
	}

	private static String nextScreen() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	private static AttentionActivity armedSplash() throws Exception {
		AttentionActivity splash = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		// Returns once the splash takes taps, or once minVersionCode is 0, which a failed version
		// check leaves behind, as with the server stopped.
		waitFor(() -> splash.touchArmedFree || AttentionActivity.minVersionCode == 0);
		return splash;
	}

	@Test
	public void logoSetsUpTrackingAndFadesIntoTheSplash() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The logo alone makes one AdStore track call and one session, and without a saved session
		// the user is not an existing one.
		assertEquals(1, AdStoreConnector.trackCount);
		assertEquals(1, LogoActivity.tracker.sessions);
		assertFalse(LogoActivity.tracker.existingUser);
		idle();
		assertEquals(".AttentionActivity", nextScreen());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void logoKeepsOnlyANonEmptyAccdOfAViewLink() {
		// An empty accd is not kept and the flag stays "0"; a non-empty one is kept and sets the
		// flag to "1".
		Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gssp2://open?accd="))).setup();
		AppConfig config = config();
		config.loadAccountInfo();
		assertEquals("0", config.getFlagValue());
		Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gssp2://open?accd=abc"))).setup();
		config.loadAccountInfo();
		assertEquals("abc", config.getAccd());
		assertEquals("1", config.getFlagValue());
	}

	@Test
	public void knownUserSessionIsCheckedBeforeTheFade() throws Exception {
		// The startup answer is key-value text holding app_user_id. A session saved with it makes
		// the next logo launch a known user, whose start URL is set before the splash opens.
		String answer = request("/api/startup", "mode=0");
		AppConfig config = config();
		new SessionStore(RuntimeEnvironment.getApplication()).handle("http://joshige/session?app_user_id="
				+ config.extractValue(answer, "app_user_id") + "&password=p&auto_login_hash=h");
		Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(LogoActivity.tracker.existingUser);
		waitFor(() -> ".AttentionActivity".equals(nextScreen()));
		assertEquals("http://localhost:18080/site/top", config.getStartUrl());
	}

	@Test
	public void splashTapOpensTheAccountScreenOrTheSavedGame() throws Exception {
		AttentionActivity splash = armedSplash();
		// 1 with the usual server. With no top URL saved a tap opens the account screen; once one
		// is saved, a tap opens the game.
		assertEquals(1, AttentionActivity.minVersionCode);
		tap(splash, 10, 10);
		idle();
		assertEquals(".NonmemberActivity", nextScreen());
		assertTrue(splash.isFinishing());

		config().saveTopUrl("http://localhost:18080/site/top");
		tap(armedSplash(), 10, 10);
		idle();
		assertEquals(".WebviewActivity", nextScreen());
	}

	@Test
	public void outdatedVersionGetsTheUpdateDialog() throws Exception {
		try {
			// With 5 the update dialog has no negative button, so its positive one, which opens
			// the store page, is the only way on; with 2 the negative button goes on to the
			// account screen.
			startServer(5);
			tap(armedSplash(), 10, 10);
			AlertDialog dialog = latestDialog();
			assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			Intent store = nextStarted();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.renralia.joshige.gssp2", store.getDataString());

			startServer(2);
			tap(armedSplash(), 10, 10);
			click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
			assertEquals(".NonmemberActivity", nextScreen());
		} finally {
			startServer(1);
		}
	}

	@Test
	public void unreachableServerStillLetsATapGoOn() throws Exception {
		try {
			// With the server down minVersionCode stays 0, and a tap still reaches the account
			// screen.
			stopServer();
			AttentionActivity splash = armedSplash();
			assertEquals(0, AttentionActivity.minVersionCode);
			tap(splash, 10, 10);
			idle();
			assertEquals(".NonmemberActivity", nextScreen());
		} finally {
			startServer(1);
		}
	}

	@Test
	public void memberBandStartsTheGameAtTheAnsweredUrl() throws Exception {
		NonmemberActivity screen = Robolectric.buildActivity(NonmemberActivity.class).setup().get();
		// With no accd saved the mode is 1; band 1 asks the server and opens the game at the start
		// URL it answered, not in guest mode.
		assertEquals(1, screen.screenMode);
		tapBand(screen, 360, screen.buttonTop1, screen.buttonBottom1);
		waitFor(() -> screen.isFinishing());
		assertEquals(".WebviewActivity", nextScreen());
		assertFalse(WebviewActivity.guestMode);
		assertEquals("http://localhost:18080/site/top", config().getStartUrl());
	}

	@Test
	public void guestBandPlaysThePrologueFirst() throws Exception {
		NonmemberActivity screen = Robolectric.buildActivity(NonmemberActivity.class).setup().get();
		tapBand(screen, 360, screen.buttonTop5, screen.buttonBottom5);
		waitFor(() -> screen.isFinishing());
		assertEquals(".MoviePlayerActivity", nextScreen());
		assertTrue(WebviewActivity.guestMode);
	}

	@Test
	public void adLinkUserTransfersThroughAdTrackTask() throws Exception {
		config().saveAccd("abc");
		NonmemberActivity screen = Robolectric.buildActivity(NonmemberActivity.class).setup().get();
		assertEquals(3, screen.screenMode);
		// Band 3 counts only right of its left edge.
		tapBand(screen, 100, screen.buttonTop3, screen.buttonBottom3);
		// At x 100 nothing starts and busy stays false.
		assertFalse(screen.busy);
		tapBand(screen, 600, screen.buttonTop3, screen.buttonBottom3);
		waitFor(() -> screen.isFinishing());
		assertEquals(".WebviewActivity", nextScreen());
		assertEquals(1, AdStoreConnector.trackCount);
		assertEquals("http://localhost:18080/site/transfer", config().getStartUrl());
	}

	@Test
	public void failedRequestShowsTheErrorWhoseOkFreesTheScreen() throws Exception {
		try {
			stopServer();
			NonmemberActivity screen = Robolectric.buildActivity(NonmemberActivity.class).setup().get();
			// Back is swallowed by returning true, so the screen stays.
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			tapBand(screen, 360, screen.buttonTop1, screen.buttonBottom1);
			// leftPressed stays set while the request runs. The wait ends once a dialog other than
			// the progress dialog, the error, is shown, and its OK clears leftPressed without
			// finishing the screen.
			assertTrue(screen.leftPressed);
			waitFor(() -> latestDialog() != screen.progressDialog);
			click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
			assertFalse(screen.leftPressed);
			assertFalse(screen.isFinishing());
		} finally {
			startServer(1);
		}
	}

	@Test
	public void prologueEndsInTheGame() {
		MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class).setup().get();
		// onPrepared with null starts playback; onCompletion then opens the game and finishes the
		// player.
		shadowOf(movie.videoView).getOnPreparedListener().onPrepared(null);
		assertTrue(movie.videoView.isPlaying());
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(".WebviewActivity", nextScreen());
		assertTrue(movie.isFinishing());
	}

	@Test
	public void queryValuesAreFoundByWholeKey() {
		AppConfig config = config();
		// Keys match whole: in "?ab=1&a=2" key a gives 2, text before "?" is skipped, and a
		// missing key gives "".
		assertEquals("d", config.getQueryValue("?a=b&c=d", "c"));
		assertEquals("2", config.getQueryValue("?ab=1&a=2", "a"));
		assertEquals("1", config.getQueryValue("http://h/p?a=1", "a"));
		assertEquals("", config.getQueryValue("?a=b", "c"));
	}

	@Test
	public void keyValueTextDropsBracesAndQuotes() {
		AppConfig config = config();
		String text = "{\"status\":\"0\",\"start_url\":\"http://h:1/p\"}";
		assertEquals("http://h:1/p", config.extractValue(text, "start_url"));
		assertEquals("0", config.extractValue(text, "status"));
		assertEquals("", config.extractValue(text, "url"));
	}

	@Test
	public void jsonValueIsEmptyForBadJson() {
		AppConfig config = config();
		assertEquals("c1", config.getJsonValue("{\"developerPayload\":\"c1\"}", "developerPayload"));
		assertEquals("", config.getJsonValue("{\"a\":\"b\"}", "developerPayload"));
		assertEquals("", config.getJsonValue("not json", "developerPayload"));
	}
}
