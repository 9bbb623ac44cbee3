/*
 * Reads the mode from the activity's AudioManager when the broadcast arrives, rather than from the
 * intent's extras.
 */
package com.renralia.joshige.gssp2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Silent and vibrate pause the BGM players; back in normal mode the chosen track plays again.
 */
class RingerModeReceiver extends BroadcastReceiver {
	private final WebviewActivity activity;

	RingerModeReceiver(final WebviewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int ringerMode = activity.audioManager.getRingerMode();
		// Both silent and vibrate pause all five players, whichever one is playing.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			activity.pausePlayer(activity.bgmPlayer);
			activity.pausePlayer(activity.bgm1Player);
			activity.pausePlayer(activity.bgm2Player);
			activity.pausePlayer(activity.bgm3Player);
			activity.pausePlayer(activity.bgm4Player);
		} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			activity.playCurrentBgm(true);
		}
	}
}
