/*
 * Reads the Android id through the activity's content resolver and stores it on the shared static
 * tracker, which must already be set.
 */
package com.renralia.joshige.gssp2;

import android.provider.Settings;

/**
 * Hands the device's Android id to the tracker; LogoActivity runs it on its own thread.
 */
class TrackingRunnable implements Runnable {
	private final LogoActivity activity;

	TrackingRunnable(final LogoActivity activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		LogoActivity.tracker.setAndroidId(Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
