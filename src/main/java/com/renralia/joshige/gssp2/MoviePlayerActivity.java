/*
 * Plays the bundled raw video cm_prologue in a VideoView on a black layout. Playback controls are
 * added only when videoSource matches the app_purchase string or premium_app is "1". The prepared
 * and completion events go to VideoPreparedListener and VideoCompletionListener.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MoviePlayerActivity extends Activity {

    /**
     * Static, so its value carries over between instances and is read in onCreate.
     */
    public static String videoSource = "";
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window format is set before setContentView.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.movie_player_activity);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        layout.setBackgroundColor(Color.BLACK);
        
        videoView = (VideoView) findViewById(R.id.video_view);
        // The android.resource URI is built from the package name and the raw resource id.
        Uri uri = Uri.parse("android.resource://com.renralia.joshige.gssp2/" + R.raw.cm_prologue);
        videoView.setVideoURI(uri);

        if (videoSource == getString(R.string.app_purchase) || getString(R.string.premium_app).equals("1"))  {
            videoView.setMediaController(new MediaController(this));
        }
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume.
        WebviewActivity.firstResume = false;
    }

}
