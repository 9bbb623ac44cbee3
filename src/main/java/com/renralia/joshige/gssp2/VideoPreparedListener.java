/*
 * Starts the video view's playback only once the media player reports that the clip is ready.
 */
package com.renralia.joshige.gssp2;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private final MoviePlayerActivity activity;

	VideoPreparedListener(final MoviePlayerActivity activity) {
		super();
		this.activity = activity;
	}

	public void onPrepared(MediaPlayer mp) {
		activity.videoView.start();
	}
}
