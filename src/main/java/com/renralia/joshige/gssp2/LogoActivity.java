/*
 * Entry screen that shows the title logo on white. When free_app is "0" it also sets up
 * MobileAppTracker, runs TrackingRunnable on a new thread and optionally calls AdStore tracking. A
 * VIEW intent with a query string has its accd value saved through AppConfig. When a user id is
 * stored, a SessionCheckTask starts with cookie sync running; otherwise the logo fades out with
 * LogoFadeListener. The static tracker set here is used again in every onResume.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobileapptracker.MobileAppTracker;
import com.renralia.joshige.gssp2.charge.AppConfig;

import jp.adstore.tracking.android.AdStoreConnector;

public class LogoActivity extends Activity {
    
    private ImageView logoImage;

    String appName;
    AppConfig settingsStore;
        
    /**
     * Each call builds a new animation: a 1 s wait, then a 2 s fade, after which fillAfter keeps
     * the logo invisible.
     */
    final void fadeOutLogo() {

        AlphaAnimation fadeoutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeoutAnimation.setAnimationListener(new LogoFadeListener(this));
        fadeoutAnimation.setStartOffset(1000);
        fadeoutAnimation.setDuration(2000);
        fadeoutAnimation.setFillAfter(true);
        fadeoutAnimation.setFillEnabled(true);
        logoImage.startAnimation(fadeoutAnimation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        settingsStore = new AppConfig(this);

        appName = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name1)
                : getString(R.string.app_name2);

        // onResume dereferences tracker under this same test; the value is set here in onCreate,
        // which runs before the first onResume.
        if (getString(R.string.free_app).equals("0")) {
        	
        	MobileAppTracker.init(getApplicationContext(), getString(R.string.mat_tracking_id), getString(R.string.mat_key));
        	tracker = MobileAppTracker.getInstance();

            settingsStore.load();
            if (settingsStore.getAppUserId() != "")
            	tracker.setExistingUser(true);
            
            // The thread is started and not joined, so onCreate continues while TrackingRunnable
            // runs.
            Thread thread = new Thread(new TrackingRunnable(this));
            thread.start();
	        
	        // AdStore tracking runs only when ad_userid is "0" or "1".
	        if (getString(R.string.ad_userid).equals("0") || getString(R.string.ad_userid).equals("1"))
	        	AdStoreConnector.track(getApplicationContext());
        }
        
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	String data = intent.getData().toString();
			// For example, a link ending "?accd=abc" passes "?accd=abc", leading '?' included, to
			// getQueryValue. accd is saved only when non-empty.
			int pos = data.indexOf("?");
			if (pos != -1) {
				String params = data.substring(pos);
		    	String accdcode = settingsStore.getQueryValue(params, "accd");
		    	if (!accdcode.equals("")) {
		    		settingsStore.saveAccd(accdcode);
		    	}
			}
        }
        
        FrameLayout layout = new FrameLayout(LogoActivity.this);
        setContentView(layout);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.title_logo);
        logoImage = new ImageView(LogoActivity.this);
        logoImage.setImageBitmap(bitmap);

        logoImage.setBackgroundColor(Color.rgb(255, 255, 255));
        layout.addView(logoImage);
        
        // The config is loaded again here because the user-id check below runs even when the
        // tracking block was skipped.
        settingsStore.load();
        if (settingsStore.getAppUserId() != "") {
            // Cookie sync starts before the session task begins.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            new SessionCheckTask(this).execute("");
        }
        else {
            fadeOutLogo();
        }
    }

	/**
	 * Static, so it is shared across instances; it stays null unless onCreate ran with free_app
	 * set to "0".
	 */
	public static MobileAppTracker tracker = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
        if (getString(R.string.free_app).equals("0")) {
        	tracker.setReferralSources(this);
        	tracker.measureSession();
        }
	}
}
