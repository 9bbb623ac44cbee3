/*
 * Robolectric tests of the game screen against the local game server. Each test builds
 * WebviewActivity through game(), which seeds a start URL and waits for the start-up registration.
 * It then drives buttons, dialogs, the web view client and broadcasts, and checks the loaded URLs,
 * saved preferences and started intents. SITE and BASE are compared as plain strings with what the
 * web view was given.
 */
package com.renralia.joshige.gssp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.renralia.joshige.gssp2.charge.AppConfig;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.adstore.tracking.android.AdStoreConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest extends AppTestSupport {

	/**
	 * Pages on the site side; when the app loads one directly it appends ?app_id=gssp2.
	 */
	static final String SITE = "http://localhost:18080/site";
	/**
	 * The app's own page root: pages reached through index wrap a site URL, and the others are
	 * BASE plus the page name.
	 */
	static final String BASE = "http://localhost:18080/app/";

	/**
	 * A fresh instance on each call, so it reads whatever the activity has written since.
	 */
	static AppConfig config() {
		return new AppConfig(RuntimeEnvironment.getApplication());
	}

	/** The game as the splash opens it, with the start-up login done. */
	static WebviewActivity game() {
		// A start URL saved by the test is kept; only an empty one is replaced, so a default game
		// opens SITE/top.
		if (config().getStartUrl().equals("")) {
			config().saveTopUrl(SITE + "/top");
		}
		WebviewActivity game = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		// Waiting here keeps the start-up task from finishing in the middle of a test's later
		// steps.
		waitFor(() -> !game.registerInProgress);
		return game;
	}

	static WebViewClient client(WebviewActivity game) {
		return shadowOf(game.webView).getWebViewClient();
	}

	static String loaded(WebviewActivity game) {
		// The shadow records the last URL passed to loadUrl.
		return shadowOf(game.webView).getLastLoadedUrl();
	}

	static String index(String sitePath) throws Exception {
		// e.g. index("/home") is BASE + "index?url=" + the encoded SITE/home + "&app_id=gssp2",
		// with ":" and "/" turned into %3A and %2F.
		return BASE + "index?url=" + URLEncoder.encode(SITE + sitePath, "UTF-8") + "&app_id=gssp2";
	}

	@Test
	public void gameOpensAtTheSavedStartUrlOrTheGuestEntry() {
		// No dialog means the saved site start URL is opened without asking.
		assertEquals(SITE + "/top?app_id=gssp2", loaded(game()));
		assertEquals(null, latestDialog());
		// Guest mode ignores the saved start URL and opens the entry page instead.
		WebviewActivity.guestMode = true;
		assertEquals(BASE + "entry?app_id=gssp2", loaded(game()));
	}

	@Test
	public void unknownOrTestStartUrlAsksFirst() {
		// With no start URL saved, the web view gets only the app_id query and a dialog asks
		// first; its positive button closes the screen.
		WebviewActivity unknown = Robolectric.buildActivity(WebviewActivity.class).setup().get();
		assertEquals("?app_id=gssp2", loaded(unknown));
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(unknown.isFinishing());

		// An ordinary BASE start URL opens no new dialog, so the latest dialog is still the
		// earlier one.
		AlertDialog asked = latestDialog();
		config().saveTopUrl(BASE + "test");
		game();
		assertEquals(asked, latestDialog());
		// Only a start URL on the debug host asks whether to go on.
		config().saveTopUrl(RuntimeEnvironment.getApplication().getString(R.string.CooksiteDebugBaseUrl) + "test");
		WebviewActivity test = game();
		// On the debug host, the positive button carries on and the negative one exits.
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(test.isFinishing());
		WebviewActivity exit = game();
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(exit.isFinishing());
	}

	@Test
	public void navigationBarGoesBackReloadsAndOpensPages() throws Exception {
		WebviewActivity game = game();
		// The shadow's history flag decides whether back calls goBack.
		shadowOf(game.webView).setCanGoBack(true);
		game.backButton.performClick();
		assertEquals(1, shadowOf(game.webView).getGoBackInvocations());
		game.reloadButton.performClick();
		assertEquals(1, shadowOf(game.webView).getReloadInvocations());
		game.homeButton.performClick();
		assertEquals(index("/home"), loaded(game));
		assertFalse(game.retryButton.isEnabled());
		game.retryButton.performClick();
		assertEquals(index("/top"), loaded(game));
		// While a purchase is marked as running, the back key is consumed without going back, so
		// the goBack count stays at 1.
		game.purchasing = true;
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(game.webView).getGoBackInvocations());
	}

	@Test
	public void guestWithoutHistoryGoesBackToTheAccountScreen() {
		WebviewActivity.guestMode = true;
		WebviewActivity game = game();
		// With no history, a guest's back leaves the game for the account screen.
		shadowOf(game.webView).setCanGoBack(false);
		game.backButton.performClick();
		assertEquals(".NonmemberActivity", nextStarted().getComponent().getShortClassName());
		assertTrue(game.isFinishing());
	}

	@Test
	public void menuPanelOpensClosesAndLoadsEachPage() throws Exception {
		WebviewActivity game = game();
		// Opening the menu shows the panel and the dim layer and disables back until the panel
		// closes.
		game.menuButton.performClick();
		assertEquals(View.VISIBLE, game.slidePanel.getVisibility());
		assertEquals(View.VISIBLE, game.dimView.getVisibility());
		assertFalse(game.backButton.isEnabled());
		game.findViewById(R.id.panel_toggle_button).performClick();
		// Idle runs whatever the toggle posted before the visibility checks.
		idle();
		assertEquals(View.GONE, game.slidePanel.getVisibility());
		assertEquals(View.GONE, game.dimView.getVisibility());
		assertTrue(game.backButton.isEnabled());

		// buttons[i] must load pages[i]; ids and pages don't share names, e.g. sound_on_button
		// opens the maintenance page and shop_button opens the terms page.
		int[] buttons = { R.id.sound_on_button, R.id.sound_off_button, R.id.bgm_button, R.id.shop_button,
				R.id.gift_button, R.id.rank_button, R.id.mail_button, R.id.help_button, R.id.music_on_button,
				R.id.music_off_button };
		String[] pages = { index("/maintenance"), index("/notices"), BASE + "guide?app_id=gssp2",
				BASE + "terms?app_id=gssp2", index("/profile"), BASE + "rules?app_id=gssp2",
				BASE + "contact?app_id=gssp2", BASE + "faq?app_id=gssp2", BASE + "settings?app_id=gssp2",
				BASE + "license?app_id=gssp2" };
		for (int i = 0; i < buttons.length; i++) {
			game.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], loaded(game));
		}
	}

	@Test
	public void musicToggleAndPageSoundChooseTheTrack() {
		WebviewActivity game = game();
		View toggleOn = game.findViewById(R.id.music_toggle_on);
		// The on toggle turns music off and shows the off toggle; the off toggle does the reverse.
		toggleOn.performClick();
		assertFalse(config().isBgmEnabled());
		assertEquals(View.VISIBLE, game.findViewById(R.id.music_toggle_off).getVisibility());
		game.findViewById(R.id.music_toggle_off).performClick();
		assertTrue(config().isBgmEnabled());
		assertEquals(View.VISIBLE, toggleOn.getVisibility());

		// Resource URLs listed in the StoreId asset are skipped by the sound check.
		client(game).onLoadResource(game.webView, SITE + "/bg.png?sound=play&bgm_id=1");
		// The skipped resource leaves no track chosen.
		assertEquals("", game.currentBgm);
		// bgm_id=2 on a page that is not skipped selects the bgm2 track.
		client(game).onLoadResource(game.webView, SITE + "/page?sound=play&bgm_id=2");
		assertEquals("bgm2", game.currentBgm);

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// The ringer broadcast resumes the track in normal mode and stops it in silent mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		game.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		assertTrue(game.bgm2Player.isPlaying());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		game.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		assertFalse(game.bgm2Player.isPlaying());

		// A closed game screen stops listening to the ringer.
		ActivityController<WebviewActivity> closed = Robolectric.buildActivity(WebviewActivity.class).setup();
		waitFor(() -> !closed.get().registerInProgress);
		closed.pause().stop().destroy();
		// Only the game opened at the start of this test should still hold a ringer receiver once
		// the other one is destroyed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof RingerModeReceiver).count());
	}

	@Test
	public void pageEventsKeepCookiesReportErrorsAndRecordTheInstallOnce() {
		WebviewActivity game = game();
		CookieManager.getInstance().setCookie(SITE + "/top", "sid=abc");
		// Starting a page copies the web view's cookie into the CookiePref preferences and shows
		// the progress bar.
		client(game).onPageStarted(game.webView, SITE + "/top", null);
		assertEquals(View.VISIBLE, game.progressBar.getVisibility());
		assertEquals("sid=abc", game.getSharedPreferences("CookiePref", Context.MODE_PRIVATE).getString("Cookie", ""));

		// A connection error marks the screen as restoring and opens a dialog whose positive
		// button clears that flag and reloads.
		client(game).onReceivedError(game.webView, WebViewClient.ERROR_CONNECT, "down", SITE + "/top");
		assertTrue(game.isRestoring);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(game.isRestoring);
		assertEquals(1, shadowOf(game.webView).getReloadInvocations());

		// A second game screen must not record the install event again.
		game();
		assertEquals(1, AdStoreConnector.events.stream().filter("gglggspjoshi8"::equals).count());
	}

	@Test
	public void loginHandOverSavesTheMemberAndReloadsTheTop() throws Exception {
		WebviewActivity game = game();
		String top = SITE + "/top2";
		// The hand-over URL is intercepted: status=0 saves sns_id as the member, passes it to the
		// tracker and saves the decoded call_back as the start URL.
		assertTrue(client(game).shouldOverrideUrlLoading(game.webView, "http://joshige/login?status=0&call_back="
				+ URLEncoder.encode(top, "UTF-8") + "&sns_id=m9"));
		assertEquals("m9", config().getMemberId());
		assertEquals("m9", LogoActivity.tracker.userId);
		assertEquals(top, config().getStartUrl());
		// Confirming the dialog loads the new start URL with app_id appended.
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(top + "?app_id=gssp2", loaded(game));
		waitFor(() -> !game.registerInProgress);

		// status=1 opens a dialog instead; with no history, its negative button loads the start
		// URL.
		client(game).shouldOverrideUrlLoading(game.webView, "http://joshige/login?status=1");
		game.webView.loadUrl(SITE + "/login");
		shadowOf(game.webView).setCanGoBack(false);
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(game.startUrl, loaded(game));
	}

	@Test
	public void appLinksOpenAppsStoresAndFetchedRedirects() {
		WebviewActivity game = game();
		// The package is not installed, so its store page, store_url and launch_url are all
		// opened, while get_url is fetched in the background and its redirect target is loaded.
		assertTrue(client(game).shouldOverrideUrlLoading(game.webView, "http://joshige/directory?package=com.example.none"
				+ "&store_url=market://search&launch_url=gssp2://open&get_url=" + BASE + "install/com.example.game"));
		Set<String> opened = new HashSet<String>();
		// Drains every started intent into a set, since their order is not asserted.
		for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
			opened.add(intent.getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("market://details?id=com.example.none", "market://search",
				"gssp2://open")), opened);
		waitFor(() -> "market://details?id=com.example.game".equals(loaded(game)));

		// This app's own package is installed, so it is launched through its launch activity
		// instead.
		client(game).shouldOverrideUrlLoading(game.webView, "http://joshige/directory?package=com.renralia.joshige.gssp2");
		assertEquals("com.renralia.joshige.gssp2.LogoActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void topPageRunsTheLoginRegistrationAndSyncTasks() throws Exception {
		AppConfig config = config();
		// Creates a user on the server first, as the account screen does with mode 0.
		String user = request("/api/startup", "mode=0");
		// The session URL saves that user's id, password and hash through the game's client.
		client(game()).shouldOverrideUrlLoading(null, "http://joshige/session?app_user_id=" + config.extractValue(user, "app_user_id")
				+ "&password=" + config.extractValue(user, "password") + "&auto_login_hash=" + config.extractValue(user, "auto_login_hash"));
		config.load();
		// The member id is saved so that the next game screen logs in as this user.
		config.setMemberId(config.extractValue(user, "member_id"));
		config.saveMemberInfo();
		// With cookies cleared, a new sid cookie proves that the next game() logged in again.
		CookieManager.getInstance().removeAllCookie();

		WebviewActivity game = game();
		assertTrue(CookieManager.getInstance().getCookie(BASE).startsWith("sid="));
		String top = SITE + "/top?app_id=gssp2";
		// Each top-page load runs the next step: the first logs the guest in, the second saves a
		// login code, and the third syncs and enables retry.
		client(game).onLoadResource(game.webView, top);
		waitFor(() -> !game.registerInProgress);
		assertTrue(game.isGuestLoggedIn());
		client(game).onLoadResource(game.webView, top);
		waitFor(() -> !game.registerInProgress);
		assertFalse(game.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("LoginCode", "").equals(""));
		client(game).onLoadResource(game.webView, top);
		waitFor(() -> game.hasUpdateButton);
		assertTrue(game.retryButton.isEnabled());
	}
}
