/*
 * Runs a full-screen WebView game client with a slide-out menu panel, five looping background
 * music players and a purchase flow driven by ChargeManager action codes. onCreate picks the
 * release or debug host, builds the config and purchase helpers from it, wires the buttons and
 * animations, creates the players and loads startUrl. onResume clears the paused flag, may start a
 * LoginTask, shows any pendingToast and replays music. Most page loaders share one pattern: with
 * extraPath at its initial empty value they load baseUrl plus IndexPath with a URL-encoded target,
 * otherwise secureBaseUrl with extraPath inside the target and extraQuery after it. Public static
 * flags such as guestMode, purchaseInProgress and pendingToast carry state between this activity
 * and other classes. A purchase cycles through processPurchase, ChargeActivity and
 * onActivityResult.
 */
package com.renralia.joshige.gssp2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.joshige.gssp2.charge.AppConfig;
import com.renralia.joshige.gssp2.charge.ChargeManager;
import com.renralia.joshige.gssp2.charge.PurchaseSession;
import com.renralia.joshige.gssp2.charge.SessionStore;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.adstore.tracking.android.AdStoreConnector;

/**
 * JavaScript is switched on in onCreate, so the lint warning for that call is suppressed for the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends Activity {
	/**
	 * onResume reads this flag and sets it back to true. While it is true, each resume starts a
	 * LoginTask unless one is already marked in progress. A false value skips one login and
	 * re-arms the flag.
	 */
	public static boolean firstResume = true;
	/**
	 * onResume consumes this once: it copies the value into the LoginTask and clears it.
	 */
	public static boolean purchaseRestorePending = false;
	public static boolean debugFlag = false;
	/**
	 * Filled by registerGcm from GCMRegistrar. An empty value means no registration exists yet,
	 * which makes registerGcm request a new one.
	 */
	public static String gcmRegistrationId = "";
	/**
	 * Checked in action 4 of processPurchase. While set, the callback page is not loaded, and the
	 * flag is cleared once no request URL remains.
	 */
	public static boolean purchaseInProgress = false;
	public static boolean soundEnabled = true;
	/**
	 * When true, checkPurchase asks through a dialog before resuming a purchase whose response
	 * code is 0. When false it goes straight to processPurchase.
	 */
	public static boolean confirmOnResume = true;
	/**
	 * Guest sessions start at EntryPath, skip home and top loads, grey out the panel music
	 * buttons, and go to NonmemberActivity when back has no history left.
	 */
	public static boolean guestMode = false;
	public static int chargeResponseCode = 0;
	/**
	 * Non-empty text is shown as a centred toast on the next onResume and then cleared. While it
	 * is set, action 4 skips the callback page and only clears the dim view.
	 */
	public static String pendingToast = "";
	private Button panelToggleButton;
	private Button bgmButton;
	private Button shopButton;
	private Button giftButton;
	private Button rankButton;
	private Button mailButton;
	private Button helpButton;
	private Button musicOnButton;
	private Button musicOffButton;
	private LinearLayout panelLayout;
	private Button soundOnButton;
	private Button soundOffButton;
	private Button musicToggleOn;
	private Button musicToggleOff;
	private View overlayView;
	RelativeLayout slidePanel;
	private Animation panelInAnim;
	private Animation panelOutAnim;
	private Animation panelHideAnim;
	String baseUrl;
	String startUrl;
	String siteHost;
	String queryTail;
	String secureUrl;
	private String secureBaseUrl;
	private String appBaseUrl;
	String chargeDetailUrl;
	MediaPlayer bgmPlayer;
	MediaPlayer bgm1Player;
	MediaPlayer bgm2Player;
	MediaPlayer bgm3Player;
	MediaPlayer bgm4Player;
	AudioManager audioManager;
	/**
	 * Refreshed on each playCurrentBgm call from the AudioManager.
	 */
	int ringerMode;
	private RingerModeReceiver ringerModeReceiver;
	WebView webView;
	ProgressBar progressBar;
	TextView loadingText;
	AppConfig appConfig;
	ChargeManager chargeManager;
	PurchaseSession purchaseSession;
	SessionStore sessionStore;
	Button backButton;
	Button reloadButton;
	Button homeButton;
	Button retryButton;
	Button menuButton;
	View dimView;
	private View panelBackground;
	private ImageView logoImage;
	private ImageView bgImage;
	/**
	 * Measured height of overlayView, taken each time the panel opens.
	 */
	private int overlayHeight = 0;
	Boolean isRestoring = false;
	/**
	 * While true, the back key is swallowed entirely, and the options items stay visible even
	 * during a purchase.
	 */
	Boolean isBlocked = false;
	Boolean isLoaded = false;
	private String storeId = "";
	/**
	 * Holds the lines of the asset named by StoreId. It becomes null when readAssetLines cannot
	 * read that asset.
	 */
	ArrayList<String> downloadedItems = new ArrayList<String>();
	boolean itemsLoadFailed = false;
	/**
	 * Holds one of the MusicPref strings. playCurrentBgm starts the player whose pref string
	 * matches it.
	 */
	String currentBgm = "";
	/**
	 * Code from "" to "4" that updateBgmState maps onto currentBgm.
	 */
	String bgmState = "";
	/**
	 * While this keeps its initial empty value, page loaders use the baseUrl plus IndexPath form.
	 * Otherwise it goes inside the encoded target, with extraQuery appended after it.
	 */
	String extraPath = "";
	String extraQuery = "";
	/**
	 * Decides whether closePanel enables retryButton.
	 */
	boolean hasUpdateButton = false;
	/**
	 * Set before a RegistrationTask or LoginTask is launched, and checked first so that a second
	 * task is not started while it is set.
	 */
	boolean registerInProgress = false;
	/**
	 * Counts action-2 retries in processPurchase, which stops reopening the charge screen after
	 * five.
	 */
	int retryAttempts = 0;
	/**
	 * Set when purchase data is posted back. While it is true, the back key does nothing and the
	 * options items are hidden unless isBlocked is set.
	 */
	boolean purchasing = false;
	private boolean paused = false;
	/**
	 * When true, opening the panel enables musicOffButton. This happens even for guests, because
	 * the check runs after the guest branch.
	 */
	boolean hasExtraButton = false;

	/**
	 * Sends the install event once. The first call finds no value under RefPrefTag, sends the
	 * event and stores a non-empty marker, so later calls find the marker and skip.
	 */
	private void recordInstall() {
		final SharedPreferences prefs = getSharedPreferences(
				getString(R.string.RefPrefTag), Context.MODE_PRIVATE);
		String refType = prefs.getString(getString(R.string.RefPrefTag), "");
		if (refType.length() == 0) {
			AdStoreConnector.event(getApplicationContext(),
					"gglggspjoshi8");
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getString(R.string.RefPrefTag), "インストール済");
			// commit writes the marker synchronously before returning, so the event is not sent
			// again on the next launch.
			editor.commit();
		}
	}

	/**
	 * Reads the SpecialPrefToken flag, which is false when it was never stored.
	 */
	final boolean isGuestLoggedIn() {
		SharedPreferences guestPrefs = getSharedPreferences(
				getString(R.string.SpecialPrefTag), Context.MODE_PRIVATE);
		return guestPrefs.getBoolean(getString(R.string.SpecialPrefToken),
				false);
	}

	/**
	 * Turns the bgmState code ("" or "1" to "4") into currentBgm. A chosen track gets currentBgm
	 * only when it is not already playing, so playCurrentBgm does not restart it. Any other
	 * code leaves currentBgm unchanged.
	 */
	private void updateBgmState() {
		// With no code, currentBgm changes to MusicPrefNone only while some player is running.
		// When all players are silent it is left as it is.
		if (bgmState.equals("")) {
			if (bgm1Player.isPlaying() || bgm2Player.isPlaying()
					|| bgm3Player.isPlaying() || bgm4Player.isPlaying()
					|| bgmPlayer.isPlaying()) {
				currentBgm = getString(R.string.MusicPrefNone);
			}
		} else if (bgmState.equals("1")) {
			if (!bgm1Player.isPlaying()) {
				currentBgm = getString(R.string.MusicPref1);
			}
		} else if (bgmState.equals("2")) {
			if (!bgm2Player.isPlaying()) {
				currentBgm = getString(R.string.MusicPref2);
			}
		} else if (bgmState.equals("3")) {
			if (!bgm3Player.isPlaying()) {
				currentBgm = getString(R.string.MusicPref3);
			}
		} else if (bgmState.equals("4")) {
			if (!bgm4Player.isPlaying()) {
				currentBgm = getString(R.string.MusicPref4);
			}
		}
	}

	/**
	 * checkDevice and checkManifest run first. With no stored id, a GCM registration is requested
	 * with SenderId. Otherwise the id is sent through one RegistrationTask, and only when no login
	 * code is stored and no task is marked running.
	 */
	final void registerGcm() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		gcmRegistrationId = GCMRegistrar.getRegistrationId(this);
		if (gcmRegistrationId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.SenderId));
		} else if (!hasStoredCode() && !registerInProgress) {
			registerInProgress = true;
			new RegistrationTask(this).execute(new String[] { "" });
		}
	}

	/**
	 * True when a non-empty login code is stored under LoginPrefToken.
	 */
	private boolean hasStoredCode() {
		SharedPreferences prefs = getSharedPreferences(
				getString(R.string.LoginPrefTag), Context.MODE_PRIVATE);
		String loginCode = prefs
				.getString(getString(R.string.LoginPrefToken), "");
		return loginCode.length() != 0;
	}

	/**
	 * Failures from prepare are printed, and start is still called. Players from
	 * MediaPlayer.create, or paused ones, are already prepared, so prepare throws
	 * IllegalStateException there, and the catch lets start go on.
	 */
	private void startPlayer(MediaPlayer player) {
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	/**
	 * Starts the one player whose pref string equals currentBgm. With pauseFlag, each other player
	 * is paused and rewound. Without it, the other players keep their state.
	 */
	void playCurrentBgm(Boolean pauseFlag) {
		// Plays only in normal ringer mode, with music switched on and the activity in front
		ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE
				|| musicToggleOff.getVisibility() == View.VISIBLE) {
			return;
		}
		if (paused) {
			return;
		}
		if (currentBgm.equals(getString(R.string.MusicPrefDefault))) {
			startPlayer(bgmPlayer);
		} else if (pauseFlag) {
			pausePlayer(bgmPlayer);
		}
		if (currentBgm.equals(getString(R.string.MusicPref1))) {
			startPlayer(bgm1Player);
		} else if (pauseFlag) {
			pausePlayer(bgm1Player);
		}
		if (currentBgm.equals(getString(R.string.MusicPref2))) {
			startPlayer(bgm2Player);
		} else if (pauseFlag) {
			pausePlayer(bgm2Player);
		}
		if (currentBgm.equals(getString(R.string.MusicPref3))) {
			startPlayer(bgm3Player);
		} else if (pauseFlag) {
			pausePlayer(bgm3Player);
		}
		if (currentBgm.equals(getString(R.string.MusicPref4))) {
			startPlayer(bgm4Player);
		} else if (pauseFlag) {
			pausePlayer(bgm4Player);
		}
	}

	/**
	 * Restores the cookies saved by handlePageStarted, and only when CookieManager holds none for
	 * baseUrl.
	 */
	private void syncCookies(String baseUrl) {
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		String managerCookies = CookieManager.getInstance().getCookie(baseUrl);
		if (managerCookies != null && !managerCookies.equals("")) {
			return;
		}
		SharedPreferences cookiePrefs = getSharedPreferences(
				getString(R.string.CookiePrefTag), Context.MODE_PRIVATE);
		String storedCookies = cookiePrefs.getString("Cookie", "");
		if (storedCookies.length() != 0) {
			// Example: the stored string "a=1; b=2" splits into "a=1" and "b=2". Each part is set
			// as its own cookie with "; " appended and then synced.
			String[] cookieParts = storedCookies.split("; ", 0);
			for (int i = 0; i < cookieParts.length; i++) {
				CookieManager.getInstance().setCookie(baseUrl,
						cookieParts[i] + "; ");
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Pausing and then seeking to 0 makes the next start begin at the top of the track. A player
	 * that is not playing is left alone.
	 */
	void pausePlayer(MediaPlayer player) {
		if (player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}

	/**
	 * Reports screenName to the AdWords remarketing reporter under the AdWordsId resource.
	 */
	private void sendRemarketing(String screenName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("screen_name", screenName);
		AdWordsRemarketingReporter.a(getApplicationContext(),
				getString(R.string.AdWordsId), params);
	}

	/**
	 * Returns every line of the asset, or null when it cannot be opened or read. An empty asset
	 * gives an empty list, so callers must check for null rather than for emptiness.
	 */
	private ArrayList<String> readAssetLines(String fileName) {
		ArrayList<String> lines = null;
		try {
			InputStream is = getResources().getAssets().open(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			lines = new ArrayList<String>();
			for (String line = br.readLine(); line != null; line = br
					.readLine()) {
				lines.add(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			lines = null;
		} catch (IOException e) {
			lines = null;
		}
		return lines;
	}

	/**
	 * Goes back in the WebView history. When there is no history, only a guest is signed out:
	 * cookies are cleared, the WebView is torn down and NonmemberActivity starts. A member with no
	 * history stays on the page.
	 */
	final void handleBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (guestMode) {
			CookieManager.getInstance().removeAllCookie();
			if (webView != null) {
				webView.clearCache(true);
				webView.clearHistory();
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
				// webView is null from here on, so the activity finishes right after, before
				// anything else can touch it.
				webView = null;
			}
			Intent loginIntent = new Intent(this, NonmemberActivity.class);
			startActivity(loginIntent);
			finish();
		}
	}

	/**
	 * Stops and then releases the player, which cannot be used afterwards.
	 */
	private void releasePlayer(MediaPlayer player) {
		player.stop();
		player.release();
	}

	final void reloadPage() {
		webView.reload();
	}

	/**
	 * Example without extraPath: siteHost plus HomeBasePath is URL-encoded and placed after
	 * DeveloperUrlParam on baseUrl plus IndexPath, followed by "&", MacVersionParam and queryTail.
	 * With extraPath, the request goes to secureBaseUrl plus queryTail instead.
	 */
	final void loadHomePage() {
		if (guestMode) {
			return;
		}
		// Refreshes currentBgm from bgmState before the load. No music is started here.
		updateBgmState();
		if (extraPath == "") {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.HomeBasePath), "UTF-8");
				webView.loadUrl(baseUrl
						+ getString(R.string.IndexPath) + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + getString(R.string.MacVersionParam)
						+ queryTail);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.HomeBasePath) + "?"
								+ extraPath, "UTF-8");
				webView.loadUrl(secureBaseUrl + queryTail + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + extraQuery);
			} catch (UnsupportedEncodingException e) {
			}
		}
		// From here the WebView is hidden and reload is disabled, through showLoading.
		showLoading();
	}

	/**
	 * Same two URL forms as loadHomePage, built on TopBasePath.
	 */
	final void loadTopPage() {
		// Guests get no top page, and no loading view either.
		if (guestMode) {
			return;
		}
		updateBgmState();
		if (extraPath == "") {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.TopBasePath), "UTF-8");
				webView.loadUrl(baseUrl
						+ getString(R.string.IndexPath) + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + getString(R.string.MacVersionParam)
						+ queryTail);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.TopBasePath) + "?"
								+ extraPath, "UTF-8");
				webView.loadUrl(secureBaseUrl + queryTail + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + extraQuery);
			} catch (UnsupportedEncodingException e) {
			}
		}
		showLoading();
	}

	/**
	 * A second tap closes the panel through closePanel. The sizes need laid-out views: before
	 * layout every height is 0.
	 */
	final void toggleSlidePanel() {
		if (slidePanel.getVisibility() == View.VISIBLE) {
			closePanel();
			return;
		}
		// Panel geometry is scaled from the background image height
		float vertStretch = bgImage.getHeight() / 50.0f;
		overlayHeight = overlayView.getHeight();
		float headerMargin = vertStretch * 16.0f;
		float hBarH = vertStretch * 85.0f;
		float hBarW = vertStretch * 320.0f;
		float overlayH = overlayHeight - (vertStretch * 37.0f)
				- (vertStretch * 16.0f) - headerMargin
				- (vertStretch * 272.0f) - bgImage.getHeight();
		float panelW = vertStretch * 320.0f;
		LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(
				(int) panelW, (int) overlayH);
		panelBackground.setLayoutParams(bgParams);
		LinearLayout.LayoutParams hBarParams = new LinearLayout.LayoutParams(
				(int) hBarW, (int) hBarH);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				(int) hBarW, (int) headerMargin);
		float hBarHalf = hBarH / 2.0f;
		// The logo's top margin is half the background height minus half the bar: 418 / 2 - 85 =
		// 124 in the example.
		float logoMarginTop = (overlayH / 2.0f) - hBarHalf;
		logoParams.setMargins(0, (int) logoMarginTop, 0, 0);
		logoImage.setLayoutParams(logoParams);
		slidePanel.setVisibility(View.VISIBLE);
		dimView.setVisibility(View.VISIBLE);
		// A negative top margin pulls the button layout up over the background: -(209 + 85) = -294
		// in the example.
		float panelMarginTop = -((overlayH / 2.0f) + hBarHalf);
		hBarParams.setMargins(0, (int) panelMarginTop, 0, 0);
		panelLayout.setLayoutParams(hBarParams);
		// In guest mode both music buttons are greyed out. For members only musicOnButton is
		// enabled here.
		if (guestMode) {
			musicOnButton.setEnabled(false);
			musicOnButton.setTextColor(Color.rgb(137, 137, 137));
			musicOffButton.setEnabled(false);
			musicOffButton.setTextColor(Color.rgb(137, 137, 137));
		} else {
			musicOnButton.setEnabled(true);
			musicOnButton.setTextColor(Color.rgb(104, 83, 47));
		}
		if (hasExtraButton) {
			musicOffButton.setEnabled(true);
			musicOffButton.setTextColor(Color.rgb(104, 83, 47));
		}
		// The navigation buttons stay off while the panel is open. closePanel turns them back on.
		backButton.setEnabled(false);
		reloadButton.setEnabled(false);
		homeButton.setEnabled(false);
		retryButton.setEnabled(false);
		// Both views run panelInAnim, whose listener is PanelInAnimListener.
		slidePanel.startAnimation(panelInAnim);
		dimView.startAnimation(panelInAnim);
	}

	final void hidePanel() {
		closePanel();
	}

	/**
	 * showLoading hides the web view and disables reload. closePanel then turns the buttons back
	 * on and closes the panel, and the progress bar stays visible.
	 */
	final void loadMaintenancePage() {
		if (extraPath == "") {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.MaintenanceBasePath),
						"UTF-8");
				webView.loadUrl(baseUrl
						+ getString(R.string.IndexPath) + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + getString(R.string.MacVersionParam)
						+ queryTail);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.MaintenanceBasePath)
								+ "?" + extraPath, "UTF-8");
				webView.loadUrl(secureBaseUrl + queryTail + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + extraQuery);
			} catch (UnsupportedEncodingException e) {
			}
		}
		showLoading();
		closePanel();
	}

	/**
	 * The toggle visibility is swapped before playCurrentBgm, because that method returns
	 * early while the off toggle is visible. The players are rewound so the chosen track restarts
	 * from the start.
	 */
	final void toggleMusic() {
		if (musicToggleOn.getVisibility() == View.VISIBLE) {
			musicToggleOn.setVisibility(View.GONE);
			musicToggleOff.setVisibility(View.VISIBLE);
			pausePlayer(bgmPlayer);
			pausePlayer(bgm1Player);
			pausePlayer(bgm2Player);
			pausePlayer(bgm3Player);
			pausePlayer(bgm4Player);
			// The choice is stored through appConfig, and onCreate reads it back to decide which
			// toggle shows at start.
			appConfig.setBgmEnabled(false);
		} else {
			musicToggleOff.setVisibility(View.GONE);
			musicToggleOn.setVisibility(View.VISIBLE);
			bgmPlayer.seekTo(0);
			bgm1Player.seekTo(0);
			bgm2Player.seekTo(0);
			bgm3Player.seekTo(0);
			bgm4Player.seekTo(0);
			playCurrentBgm(false);
			appConfig.setBgmEnabled(true);
		}
	}

	/**
	 * Unlike the home and top loaders, this one also runs for guests and leaves the music state
	 * alone.
	 */
	final void loadNoticePage() {
		if (extraPath == "") {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.NoticesBasePath), "UTF-8");
				webView.loadUrl(baseUrl
						+ getString(R.string.IndexPath) + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + getString(R.string.MacVersionParam)
						+ queryTail);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.NoticesBasePath) + "?"
								+ extraPath, "UTF-8");
				webView.loadUrl(secureBaseUrl + queryTail + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + extraQuery);
			} catch (UnsupportedEncodingException e) {
			}
		}
		showLoading();
		closePanel();
	}

	/**
	 * These pages are plain baseUrl paths with no encoded target. closePanel closes the panel
	 * before the load starts.
	 */
	final void loadHelpPage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.GuidePath) + queryTail);
	}

	final void loadTermsPage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.TermsPath) + queryTail);
	}

	/**
	 * Same two URL forms on ProfileBasePath. It runs for guests too and closes the panel after
	 * showLoading.
	 */
	final void loadMypagePage() {
		if (extraPath == "") {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.ProfileBasePath), "UTF-8");
				webView.loadUrl(baseUrl
						+ getString(R.string.IndexPath) + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + getString(R.string.MacVersionParam)
						+ queryTail);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			try {
				String encodedUrl = URLEncoder.encode(
						siteHost
								+ getString(R.string.ProfileBasePath) + "?"
								+ extraPath, "UTF-8");
				webView.loadUrl(secureBaseUrl + queryTail + "?"
						+ getString(R.string.DeveloperUrlParam) + encodedUrl
						+ "&" + extraQuery);
			} catch (UnsupportedEncodingException e) {
			}
		}
		showLoading();
		closePanel();
	}

	/**
	 * Like loadHelpPage, but with AgreementsPath.
	 */
	final void loadRulesPage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.AgreementsPath) + queryTail);
	}

	final void loadContactPage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.ContactPath) + queryTail);
	}

	final void loadFaqPage() {
		closePanel();
		webView.loadUrl(baseUrl + getString(R.string.FaqPath)
				+ queryTail);
	}

	final void loadSettingsPage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.SettingsPath) + queryTail);
	}

	final void loadLicensePage() {
		closePanel();
		webView.loadUrl(baseUrl
				+ getString(R.string.LicensePath) + queryTail);
	}

	/**
	 * With confirmOnResume set and a response code of 0, a non-cancelable dialog showing the
	 * action number asks first, and ResumePurchaseListener takes over. Every other case goes
	 * straight to processPurchase.
	 */
	final void checkPurchase() {
		if (confirmOnResume) {
			if (chargeManager.getResponseCode() == 0) {
				AlertDialog.Builder purchaseDialog = new AlertDialog.Builder(
						this);
				purchaseDialog.setMessage(
						"前回の購入処理を再開します(-" + chargeManager.getAction() + ")").setPositiveButton(
						"OK", new ResumePurchaseListener(this));
				purchaseDialog.setCancelable(false);
				purchaseDialog.create().show();
				return;
			}
			processPurchase();
		} else {
			processPurchase();
		}
	}

	/**
	 * Non-cancelable dialog whose message carries the current action number. Its retry and cancel
	 * buttons are handled by the charge error listeners.
	 */
	final void showErrorDialog() {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog
				.setMessage(
						"エラーが発生しました(-" + chargeManager.getAction() + ")")
				.setPositiveButton("リトライ",
						new ChargeErrorRetryListener(this)).setNegativeButton(
						"キャンセル", new ChargeErrorCancelListener(this));
		errorDialog.setCancelable(false);
		errorDialog.create().show();
	}

	/**
	 * Reloads the saved state and response code, then acts on the action code: 1 and 3 open
	 * ChargeActivity, 2 posts purchase data back or retries, and 4 finishes the purchase. Any
	 * other code does nothing.
	 */
	final void processPurchase() {
		chargeManager.loadState();
		chargeManager.loadResponseCode();
		switch (chargeManager.getAction()) {
		case 1:
			openCharge();
			break;
		case 2:
			if (chargeManager.getResponseCode() != 0 || chargeManager.getPurchaseData() != "") {
				// Before the data built by buildSendData is posted to the callback URL, navigation
				// is locked and purchasing is set, which also swallows the back key.
				purchasing = true;
				backButton.setEnabled(false);
				homeButton.setEnabled(false);
				retryButton.setEnabled(false);
				menuButton.setEnabled(false);
				webView.postUrl(chargeManager.getCallBackUrl(), chargeManager
						.buildSendData().getBytes());
			} else {
				// Reopens the charge screen at most five times
				retryAttempts++;
				// Example: the sixth call with nothing to send raises retryAttempts to 6, and
				// ChargeActivity is no longer opened.
				if (5 >= retryAttempts) {
					openCharge();
				}
			}
			break;
		case 3:
			openCharge();
			break;
		case 4:
			chargeManager.saveRequestUrl("");
			if (!purchaseInProgress) {
				if (pendingToast.equals("")) {
					// The response callback is appended as it is after DeveloperUrlParam, unlike
					// the page loaders, which URL-encode their targets.
					webView.loadUrl(baseUrl
							+ getString(R.string.IndexPath) + "?"
							+ getString(R.string.DeveloperUrlParam)
							+ chargeManager.getResponseCallback() + "&"
							+ getString(R.string.MacVersionParam)
							+ queryTail);
				} else {
					dimView.setVisibility(View.GONE);
					backButton.setEnabled(true);
				}
			}
			// Action 0 matches no case in this switch, so a later call that finds 0 saved does
			// nothing.
			chargeManager.setAction(0);
			chargeManager.saveState();
			// Runs only when a purchase was pending and no request URL remains. With a response
			// code of 0, it either restores the screen when a toast is pending or shows a dialog
			// about items recovered. purchaseInProgress is cleared either way.
			if (purchaseInProgress
					&& chargeManager.getRequestUrl().equals("")) {
				if (chargeManager.getResponseCode() == 0) {
					if (!pendingToast.equals("")) {
						dimView.setVisibility(View.GONE);
						backButton.setEnabled(true);
					} else {
						AlertDialog.Builder resumeDialog = new AlertDialog.Builder(
								this);
						resumeDialog
								.setMessage(
										"ダウンロードできていなかったアイテムをダウンロードしました。")
								.setPositiveButton("OK",
										new ChargeResumeListener(this));
						resumeDialog.setCancelable(false);
						resumeDialog.create().show();
					}
				}
				purchaseInProgress = false;
				break;
			}
		}
	}

	/**
	 * The action code doubles as the request code. onActivityResult handles only 1 and 3, which
	 * are the only actions that call this.
	 */
	private void openCharge() {
		startActivityForResult(new Intent(this, ChargeActivity.class),
				chargeManager.getAction());
	}

	/**
	 * Called from onCreate once the buttons are wired, and empty here.
	 */
	final void onInitHook() {
	}

	final void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		reloadButton.setEnabled(false);
		webView.setVisibility(View.GONE);
		reloadButton.setVisibility(View.GONE);
	}

	/**
	 * Turns the navigation buttons that toggleSlidePanel disabled back on, and retryButton only
	 * when hasUpdateButton is set. Then it runs the hide animation on the dim view and the out
	 * animation on the panel.
	 */
	void closePanel() {
		backButton.setEnabled(true);
		reloadButton.setEnabled(true);
		homeButton.setEnabled(true);
		if (!hasUpdateButton) {
			retryButton.setEnabled(false);
		} else {
			retryButton.setEnabled(true);
		}
		dimView.startAnimation(panelHideAnim);
		slidePanel.startAnimation(panelOutAnim);
	}

	public void findWebView() {
		webView = (WebView) findViewById(R.id.web_view);
	}

	/**
	 * The result code and data are ignored. After ChargeActivity returns with request code 1 or 3,
	 * processPurchase reloads the stored state to decide the next step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		switch (requestCode) {
		case 1:
			processPurchase();
			break;
		case 3:
			processPurchase();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ringer changes are watched from creation on through RingerModeReceiver, which onDestroy
		// unregisters.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		ringerModeReceiver = new RingerModeReceiver(this);
		registerReceiver(ringerModeReceiver, filter);
		boolean hostChanged = false;
		// Unless siteHost already names one of the known hosts, the ReleaseMode string chooses the
		// release or the debug set of URLs.
		if (siteHost == getString(R.string.CooksiteHostUrl) || siteHost == getString(R.string.CooksiteDebugUrl) || siteHost == getString(R.string.ForcesiteDebugUrl)) {
			hostChanged = false;
		} else {
			hostChanged = true;
		}
		if (hostChanged) {
			if (getString(R.string.ReleaseMode).equals("1")) {
				siteHost = getString(R.string.CooksiteHostUrl);
				baseUrl = getString(R.string.CooksiteBaseUrl);
				queryTail = getString(R.string.CooksiteQueryTail);
				secureUrl = getString(R.string.CooksiteSecureUrl);
				secureBaseUrl = getString(R.string.CooksiteSecureBaseUrl);
			} else {
				siteHost = getString(R.string.CooksiteDebugUrl);
				baseUrl = getString(R.string.CooksiteDebugBaseUrl);
				queryTail = getString(R.string.CooksiteDebugQueryTail);
				secureUrl = getString(R.string.CooksiteDebugSecureUrl);
				secureBaseUrl = getString(R.string.CooksiteDebugSecureBaseUrl);
			}
		}
		appBaseUrl = baseUrl
				+ getString(R.string.ExternalInstallBaseUrl);
		appConfig = new AppConfig(this);
		// These helpers take queryTail and baseUrl, so they are built only after the host is
		// chosen.
		chargeManager = new ChargeManager(this, queryTail,
				getString(R.string.AnalyticsFlag),
				getString(R.string.MediaFlag));
		purchaseSession = new PurchaseSession(this, baseUrl,
				queryTail, getString(R.string.AnalyticsFlag),
				getString(R.string.MediaFlag));
		sessionStore = new SessionStore(this);
		storeId = getString(R.string.StoreId);
		if (guestMode) {
			startUrl = baseUrl
					+ getString(R.string.EntryPath) + queryTail;
		} else {
			String savedUrl = appConfig.getStartUrl();
			// An empty saved URL shows a non-cancelable dialog whose only button exits. show does
			// not block, so the code below still runs and loads the URL built from the empty
			// value.
			if (savedUrl.equals("") && !guestMode) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("起動URLが不明です。").setPositiveButton(
						"App Exit", new AppExitListener(this));
				alert.setCancelable(false);
				alert.create().show();
			}
			startUrl = savedUrl + "?"
					+ getString(R.string.MacVersionParam) + queryTail;
			// A start URL on the debug base asks for confirmation, with OK and exit buttons.
			if (startUrl.startsWith(getString(R.string.CooksiteDebugBaseUrl))
					&& !guestMode) {
				AlertDialog.Builder testAlert = new AlertDialog.Builder(this);
				testAlert.setMessage("テスト環境で接続していますが、宜しいですか？")
						.setPositiveButton("OK",
								new TestEnvOkListener(this))
						.setNegativeButton("App Exit",
								new TestEnvExitListener(this));
				testAlert.setCancelable(false);
				testAlert.create().show();
			}
		}
		// setContentView has to come before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.activity_main);
		findWebView();
		webView.setWebViewClient(new ExtendedWebViewClient(this, this));
		// DOM storage for the page is kept in this app-private directory.
		String storagePath = getApplicationContext()
				.getDir("localstorage", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabasePath(storagePath);
		webView.setVisibility(View.VISIBLE);
		webView.setOnTouchListener(new TouchBlockListener(this));
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);
		loadingText = (TextView) findViewById(R.id.loadingText);
		loadingText.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.action_back);
		backButton.setOnClickListener(new BackClickListener(this));
		reloadButton = (Button) findViewById(R.id.action_reload);
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		homeButton = (Button) findViewById(R.id.action_home);
		homeButton.setOnClickListener(new HomeClickListener(this));
		retryButton = (Button) findViewById(R.id.action_retry);
		retryButton.setEnabled(false);
		retryButton.setOnClickListener(new TopPageClickListener(this));
		menuButton = (Button) findViewById(R.id.action_menu);
		menuButton.setOnClickListener(new MenuClickListener(this));
		dimView = findViewById(R.id.dimsight);
		dimView.setVisibility(View.GONE);
		panelBackground = findViewById(R.id.panel_bg);
		logoImage = (ImageView) findViewById(R.id.logo_image);
		overlayView = findViewById(R.id.overlay);
		bgImage = (ImageView) findViewById(R.id.bg_image);
		slidePanel = (RelativeLayout) findViewById(R.id.panelSlide);
		slidePanel.setVisibility(View.GONE);
		// toggleSlidePanel runs panelInAnim, and closePanel runs panelHideAnim and panelOutAnim.
		// Each animation carries its own listener.
		panelInAnim = AnimationUtils.loadAnimation(this, R.anim.pop_in);
		panelInAnim.setAnimationListener(new PanelInAnimListener(this));
		panelOutAnim = AnimationUtils.loadAnimation(this, R.anim.pop_out);
		panelOutAnim.setAnimationListener(new PanelOutAnimListener(this));
		panelHideAnim = AnimationUtils.loadAnimation(this, R.anim.fade_away);
		panelHideAnim.setAnimationListener(new PanelHideAnimListener(this));
		panelToggleButton = (Button) findViewById(R.id.panel_toggle_button);
		panelToggleButton.setOnClickListener(new TogglePanelClickListener(this));
		panelLayout = (LinearLayout) findViewById(R.id.panel_linear);
		musicToggleOn = (Button) findViewById(R.id.music_toggle_on);
		musicToggleOff = (Button) findViewById(R.id.music_toggle_off);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Reads the music stream volume and writes the same value back with no UI flags.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// The stored BGM choice decides which toggle is visible. playCurrentBgm treats a visible
		// off toggle as music switched off.
		if (appConfig.isBgmEnabled()) {
			musicToggleOn.setVisibility(View.VISIBLE);
			musicToggleOff.setVisibility(View.GONE);
		} else {
			musicToggleOn.setVisibility(View.GONE);
			musicToggleOff.setVisibility(View.VISIBLE);
		}
		musicToggleOn.setOnClickListener(new MusicOnClickListener(this));
		musicToggleOff.setOnClickListener(new MusicOffClickListener(this));
		soundOnButton = (Button) findViewById(R.id.sound_on_button);
		soundOnButton.setOnClickListener(new SoundOnClickListener(this));
		soundOffButton = (Button) findViewById(R.id.sound_off_button);
		soundOffButton.setOnClickListener(new SoundOffClickListener(this));
		bgmButton = (Button) findViewById(R.id.bgm_button);
		bgmButton.setOnClickListener(new BgmClickListener(this));
		shopButton = (Button) findViewById(R.id.shop_button);
		shopButton.setOnClickListener(new ShopClickListener(this));
		giftButton = (Button) findViewById(R.id.gift_button);
		giftButton.setOnClickListener(new GiftClickListener(this));
		rankButton = (Button) findViewById(R.id.rank_button);
		rankButton.setOnClickListener(new RankClickListener(this));
		mailButton = (Button) findViewById(R.id.mail_button);
		mailButton.setOnClickListener(new MailClickListener(this));
		helpButton = (Button) findViewById(R.id.help_button);
		helpButton.setOnClickListener(new HelpClickListener(this));
		musicOnButton = (Button) findViewById(R.id.music_on_button);
		musicOnButton.setOnClickListener(new MusicOnButtonListener(this));
		musicOffButton = (Button) findViewById(R.id.music_off_button);
		musicOffButton.setOnClickListener(new MusicOffButtonListener(this));
		// musicOffButton starts greyed out. toggleSlidePanel enables it only when hasExtraButton
		// is set.
		musicOffButton.setEnabled(false);
		musicOffButton.setTextColor(Color.rgb(137, 137, 137));
		onInitHook();
		reloadButton.setEnabled(false);
		downloadedItems = readAssetLines(storeId);
		// A null result sets itemsLoadFailed, and downloadedItems stays null.
		if (downloadedItems == null) {
			itemsLoadFailed = true;
		}
		bgmPlayer = new MediaPlayer();
		bgmPlayer.release();
		// MediaPlayer.create returns a player that is already prepared. Looping is turned on, so a
		// track repeats until it is paused.
		bgmPlayer = MediaPlayer.create(this, R.raw.default_bgm);
		bgmPlayer.setLooping(true);
		bgm1Player = new MediaPlayer();
		bgm1Player.release();
		bgm1Player = MediaPlayer.create(this, R.raw.bgm1);
		bgm1Player.setLooping(true);
		bgm2Player = new MediaPlayer();
		bgm2Player.release();
		bgm2Player = MediaPlayer.create(this, R.raw.bgm2);
		bgm2Player.setLooping(true);
		bgm3Player = new MediaPlayer();
		bgm3Player.release();
		bgm3Player = MediaPlayer.create(this, R.raw.bgm3);
		bgm3Player.setLooping(true);
		bgm4Player = new MediaPlayer();
		bgm4Player.release();
		bgm4Player = MediaPlayer.create(this, R.raw.bgm4);
		bgm4Player.setLooping(true);
		// The configured suffix is appended to the WebView's default user agent string.
		String userAgentSuffix = appConfig.getUserAgentSuffix();
		String defaultAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				defaultAgent + userAgentSuffix);
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			intent.getData();
		}
		// Saved cookies are restored for startUrl before the first load.
		syncCookies(startUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		// The cache is cleared on each create, so pages are fetched fresh.
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebChromeClient(new WebChromeListener(this));
		// Software rendering on these device models
		if ("SC-04E".equals(Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else if ("L-05E".equals(Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The install event is recorded only when AnalyticsFlag is "0" and MediaFlag is "0" or
		// "1".
		if (getString(R.string.AnalyticsFlag).equals("0")
				&& (getString(R.string.MediaFlag).equals("0") || getString(
						R.string.MediaFlag).equals("1"))) {
			recordInstall();
		}
		webView.loadUrl(startUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones that onOptionsItemSelected and onPrepareOptionsMenu look
		// up.
		menu.add(0, 0, 0, "再読込み");
		menu.add(0, 1, 0, "終了");
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the GCM helper, the ringer receiver and all five players. The players cannot be
		// used after this.
		GCMRegistrar.onDestroy(this);
		unregisterReceiver(ringerModeReceiver);
		releasePlayer(bgmPlayer);
		releasePlayer(bgm1Player);
		releasePlayer(bgm2Player);
		releasePlayer(bgm3Player);
		releasePlayer(bgm4Player);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The back key is consumed in every case: blocked or purchasing swallows it, and a
		// disabled back button ignores it. Otherwise it follows the same steps as handleBack.
		if (!isBlocked) {
			if (purchasing) {
				return true;
			}
			if (backButton.isEnabled()) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					if (guestMode) {
						CookieManager.getInstance().removeAllCookie();
						if (webView != null) {
							webView.clearCache(true);
							webView.clearHistory();
							webView.stopLoading();
							webView.setWebChromeClient(null);
							webView.setWebViewClient(null);
							webView.destroy();
							webView = null;
						}
						Intent loginIntent = new Intent(this,
								NonmemberActivity.class);
						startActivity(loginIntent);
						finish();
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 reloads the page. Item 1 tears down the WebView and finishes, then drops through
		// to return false.
		switch (item.getItemId()) {
		case 0:
			webView.reload();
			return true;
		case 1:
			if (webView != null) {
				webView.clearCache(true);
				webView.clearHistory();
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
				webView = null;
			}
			finish();
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused is set, playCurrentBgm starts nothing. onResume clears it.
		paused = true;
		pausePlayer(bgmPlayer);
		pausePlayer(bgm1Player);
		pausePlayer(bgm2Player);
		pausePlayer(bgm3Player);
		pausePlayer(bgm4Player);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items are hidden during a purchase unless isBlocked is set.
		if (purchasing && !isBlocked) {
			menu.findItem(0).setVisible(false);
			menu.findItem(1).setVisible(false);
		} else {
			menu.findItem(0).setVisible(true);
			menu.findItem(1).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// The restore flag is read and cleared in one step, so it reaches at most one LoginTask.
		boolean shouldRestore = purchaseRestorePending;
		purchaseRestorePending = false;
		if (firstResume) {
			if (!registerInProgress) {
				registerInProgress = true;
				new LoginTask(this, 0, shouldRestore)
						.execute(new String[] { "" });
			}
		} else {
			firstResume = true;
		}
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Dismisses the notifications this app has posted once it is back in front.
		nm.cancelAll();
		// Tracking events run only when AnalyticsFlag is "0".
		if (getString(R.string.AnalyticsFlag).equals("0")) {
			if (getString(R.string.MediaFlag).equals("0") || getString(R.string.MediaFlag).equals("1")) {
				AdStoreConnector.event(getApplicationContext(), "gglggspjoshi7");
			}
			AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		}
		sendRemarketing(getString(R.string.GameInitScreen));
		if (!pendingToast.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), pendingToast, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			pendingToast = "";
		}
		if (getString(R.string.AnalyticsFlag).equals("0")) {
			// Uses the static tracker held by LogoActivity.
			LogoActivity.tracker.setReferralSources(this);
			LogoActivity.tracker.measureSession();
		}
		// paused must be cleared above before this call, or playCurrentBgm returns early and
		// the music stays silent after resume.
		playCurrentBgm(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows a centred long toast through the application context, so any context can be passed in.
	 */
	static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shows the progress bar and keeps the page's cookies under CookiePrefTag, where syncCookies
	 * reads them back.
	 */
	static void handlePageStarted(WebviewActivity activity, String url) {
		activity.progressBar.setVisibility(View.VISIBLE);
		String cookies = CookieManager.getInstance().getCookie(url);
		// Only a non-null cookie string is kept, and it overwrites the previous value on each page
		// start.
		if (cookies != null) {
			activity.getSharedPreferences(activity.getString(R.string.CookiePrefTag), Context.MODE_PRIVATE)
					.edit().putString("Cookie", cookies).commit();
		}
	}

	/**
	 * Non-cancelable alert whose OK button is handled by CommErrorListener.
	 */
	public void showCommunicationError() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setIcon(R.drawable.alert_dialog_icon);
		alertDlg.setTitle("通信エラー");
		alertDlg.setMessage(
				"通信エラーが発生しました。\n"
				+ "電波の良い所で再度試してください。");
		alertDlg.setCancelable(false);
		alertDlg.setPositiveButton("OK", new CommErrorListener(this));
		alertDlg.show();
	}
}
