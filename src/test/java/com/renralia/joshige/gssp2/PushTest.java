/*
 * Checks push handling, GCM registration and the trackers set up at start. deliver runs
 * GCMIntentService as the system would, and GCMBaseIntentService turns the intent's action into
 * onMessage or onRegistered. Their effects can arrive after deliver returns, so the tests poll
 * with waitFor instead of checking at once.
 */
package com.renralia.joshige.gssp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gcm.GCMRegistrar;

import jp.adstore.tracking.android.AdStoreConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	/** Hands an intent to the service the manifest declares, as the system does. */
	static void deliver(Intent intent) {
		// Flags 0 and start id 1, as for a service's first start.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void messageShowsAToastAndOneNotificationThatOpensTheApp() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "first"));
		waitFor(() -> notifications.size() == 1);
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "second"));
		waitFor(() -> "second".equals(ShadowToast.getTextOfLatestToast()));
		// Two messages leave one notification, the second replacing the first, while the latest
		// toast carries the second text.
		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(0x7f070004);
		assertEquals("新しいお知らせがあります", notification.tickerText.toString());
		// getSavedIntent reads the intent the PendingIntent wraps, so the tap target is checked
		// without sending it.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LogoActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("notification", false));
	}

	@Test
	public void registrationIdIsKeptAndPostedOnce() {
		WebviewActivity game = GameScreenTest.game();
		game.registerGcm();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		deliver(registration);
		waitFor(() -> !WebviewActivity.gcmRegistrationId.equals(""));
		assertEquals(GCMRegistrar.getRegistrationId(game), WebviewActivity.gcmRegistrationId);

		// A second call, with the id already stored, starts a background post and keeps
		// registerInProgress set until it ends. After that, LoginPref holds a 16-character
		// LoginCode and a third call starts nothing.
		game.registerGcm();
		assertTrue(game.registerInProgress);
		waitFor(() -> !game.registerInProgress);
		String code = game.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("LoginCode", "");
		assertEquals(16, code.length());
		game.registerGcm();
		assertFalse(game.registerInProgress);
	}

	@Test
	public void trackersKeepTheDeviceAndTheReportedSessions() {
		// androidId is set off the main thread, hence the wait below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		waitFor(() -> "a1".equals(LogoActivity.tracker.androidId));
		GameScreenTest.game();
		// LogoActivity alone counts one session, so the game screen adds the second.
		assertEquals(2, LogoActivity.tracker.sessions);
		assertTrue(AdStoreConnector.events.contains("gglggspjoshi7"));
		assertEquals(1, AppEventsLogger.activations);
		assertEquals("game_init", AdWordsRemarketingReporter.reports.get(0).get("screen_name"));
	}
}
