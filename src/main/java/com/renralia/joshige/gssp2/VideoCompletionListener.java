/*
 * When the movie ends, opens the game screen and finishes the movie screen, so back does not
 * return to the movie.
 */
package com.renralia.joshige.gssp2;

import android.content.Intent;
import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private final MoviePlayerActivity activity;

	VideoCompletionListener(final MoviePlayerActivity activity) {
		super();
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mp) {
		activity.startActivity(new Intent(activity, WebviewActivity.class));
		activity.finish();
	}
}
