/*
 * Test base class. Its @Before method starts the local game server if none is running, then resets
 * the static fields of the activities, the billing helper and the tracking and analytics classes,
 * so each test begins as a new process would. The static helpers drive Robolectric's main looper:
 * waitFor mixes looper time and real sleeps for work on background threads, idle advances five
 * seconds of looper time, and request calls the server over real HTTP as a page would.
 */
package com.renralia.joshige.gssp2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.mobileapptracker.MobileAppTracker;
import com.renralia.joshige.gssp2.charge.IabHelper;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import jp.adstore.tracking.android.AdStoreConnector;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What every test needs: the game-server stand-in on its port, the app's static state as a fresh
 * process has it, a host media player that knows the placeholder clips, and waiting for tasks.
 */
public abstract class AppTestSupport {

	/**
	 * Shared across tests in the JVM; null means no server is running, because none was started or
	 * its port was taken.
	 */
	static GameServer server;

	static void startServer(int minVersion) throws Exception {
		// Stopping first frees the port before a server with another minimum version binds it.
		stopServer();
		server = new GameServer(GameServer.DEFAULT_PORT, minVersion);
		try {
			server.start();
		} catch (BindException e) {
			// A taken port leaves server null, so the next test's setup tries to start again
			// instead of failing here.
			server = null;
		}
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Before
	public void freshProcess() throws Exception {
		if (server == null) {
			startServer(1);
		}
		// Every media source reports a 1000 ms clip with no preparation delay, so players for
		// movies and music can prepare and complete.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		CookieManager.getInstance().removeAllCookie();
		// These statics outlive any activity instance, so each test must set them back to their
		// launch values.
		WebviewActivity.firstResume = true;
		WebviewActivity.purchaseRestorePending = false;
		WebviewActivity.gcmRegistrationId = "";
		WebviewActivity.purchaseInProgress = false;
		WebviewActivity.soundEnabled = true;
		WebviewActivity.confirmOnResume = true;
		WebviewActivity.guestMode = false;
		WebviewActivity.chargeResponseCode = 0;
		WebviewActivity.pendingToast = "";
		AttentionActivity.minVersionCode = -1;
		AttentionActivity.dialogType = 1;
		IabHelper.reset();
		AdStoreConnector.events.clear();
		AdStoreConnector.trackCount = 0;
		AppEventsLogger.purchases.clear();
		AppEventsLogger.activations = 0;
		AdWordsRemarketingReporter.reports.clear();
		// LogoActivity sets up the tracker before any other screen runs.
		MobileAppTracker.init(RuntimeEnvironment.getApplication(), "0", "0");
		LogoActivity.tracker = MobileAppTracker.getInstance();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// Robolectric fakes the clocks that tests see; LockSupport waits real time for the tasks.
		boolean reached = condition.getAsBoolean();
		// At most 500 rounds of 100 ms of looper time and a 20 ms real sleep, about ten seconds of
		// real waiting, before the assertion fails.
		for (int i = 0; i < 500 && !reached; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			LockSupport.parkNanos(20000000L);
			reached = condition.getAsBoolean();
		}
		assertTrue("condition not reached", reached);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static Intent nextStarted() {
		// Takes the oldest start not yet taken, or null when none remain, so a loop can drain
		// them.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		// Clicks the real button, then idles so that work the click posted has run before the
		// caller asserts.
		dialog.getButton(which).performClick();
		idle();
	}

	/** A request to the game-server stand-in, as a page would make it; answers the body or Location. */
	static String request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + GameServer.DEFAULT_PORT + path).openConnection();
		// Redirects are not followed, so a 3xx answer can be returned as its Location header.
		connection.setInstanceFollowRedirects(false);
		// A null form sends a GET; any form makes it a POST whose body is the text as given, not
		// encoded further.
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// e.g. 302 / 100 is 3, so every redirect code is caught here.
		if (connection.getResponseCode() / 100 == 3) {
			return connection.getHeaderField("Location");
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString(StandardCharsets.UTF_8);
	}
}
