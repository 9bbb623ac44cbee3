/*
 * Shows a full-screen splash image on white, reads the installed versionCode, starts a
 * CheckUpdateTask, and then waits for taps. Each ACTION_DOWN compares versionCode with the static
 * minVersionCode. Unless minVersionCode is 0, a tap only acts when the arm flag matching the
 * premium state is true; it then either shows the update dialog chosen by dialogType or fades the
 * splash out. The FadeListener is attached to the fade-out animation in onCreate, before any tap
 * can start that animation, and the animationStarted guard turns repeat fade requests into no-ops.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.gssp2.charge.AppConfig;

/**
 * Splash screen after launch. A tap either fades the splash out or, when the installed version is
 * older than minVersionCode, first shows the update dialog.
 */
public class AttentionActivity extends Activity {

    /**
     * Static, so the value is shared by every instance. At the default -1, versionCode (0 or more)
     * is never below it, so armed taps take the fade branch; 0 means fade on any tap.
     */
    public static int minVersionCode = -1;
    /**
     * Static value passed to showUpdateDialog, where it is compared against the four dialog_type
     * resource integers.
     */
    static int dialogType = 1;

    ImageView splashImage;
    String packageName = "";
    String storeName;
    String titleText;
    private int versionCode = 0;
    AppConfig settingsStore;
    
    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Boxed Boolean that is auto-unboxed in fadeOutSplash; it starts as false, so that read cannot
     * hit a null.
     */
    Boolean animationStarted = false;

    boolean paused = false;
    /**
     * Tap gates: touchArmed is checked for premium users and touchArmedFree for the rest, chosen
     * by the premium field.
     */
    boolean touchArmed = false;
    boolean touchArmedFree = false;
    boolean premium = false;
    int tapCount = 0;
    /**
     * Cleared in onPause. While it is true, the update-dialog branch is skipped and an armed tap
     * fades the splash instead.
     */
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A premium_app value of "1" picks app_name1 and app_name3; any other value picks
        // app_name2 and app_name4.
        titleText = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name1)
                : getString(R.string.app_name2);
        storeName = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name3)
                : getString(R.string.app_name4);

        settingsStore = new AppConfig(this);
        // Read once per creation; the value decides which arm flag onTouchEvent checks for the
        // rest of this instance.
        premium = settingsStore.isPremium();

        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        Bitmap splashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash);
        splashImage = new ImageView(this);
        splashImage.setImageBitmap(splashBitmap);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(splashImage);
        
        packageName = this.getPackageName();
        
        PackageManager pm = this.getPackageManager();
        try {
            // Only versionCode is read. If the lookup fails, versionCode stays 0, which is below any
            // positive minVersionCode.
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        // Started after versionCode has been set, with this activity passed in.
        CheckUpdateTask task = new CheckUpdateTask(this);
        task.execute("");

        fadeOutAnimation.setAnimationListener(new FadeListener(this));

    }

    /**
     * The splash waits 1000 ms, then fades over 1000 ms, so it is fully transparent 2 s after the
     * call; fillAfter keeps it invisible once the animation ends.
     */
    final void fadeOutSplash() {
        if (!animationStarted) {
            animationStarted = true;
            fadeOutAnimation.setStartOffset(1000);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setFillEnabled(true);
            splashImage.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Builds a non-cancelable update dialog whose positive button goes to ReminderClickListener. A
     * dtype equal to type1 or type2 shows only that button, and type3 or type4 adds a "later"
     * button. Any other value shows no dialog and fades the splash instead. The resource integers
     * are read again on every call.
     */
    private void showUpdateDialog(int dtype) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AttentionActivity.this);
        builder.setTitle("アップデートがあります。");
        builder.setMessage(getString(R.string.app_name1)
                + "が新しくなりました。アップデートしてください。");
        builder.setCancelable(false);
        builder.setPositiveButton("アップデート", new ReminderClickListener(this));
        int dialogType1 = this.getResources().getInteger(R.integer.dialog_type1);
        int dialogType2 = this.getResources().getInteger(R.integer.dialog_type2);
        int dialogType3 = this.getResources().getInteger(R.integer.dialog_type3);
        int dialogType4 = this.getResources().getInteger(R.integer.dialog_type4);
        if (dtype == dialogType1 || dtype == dialogType2) {
            builder.show();
        } else if (dtype == dialogType3 || dtype == dialogType4) {
            builder.setNegativeButton("後で", new AttentionDismissListener(this));
            builder.show();
        } else {
            fadeOutSplash();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // An installed version below minVersionCode gets the update dialog first
            if (minVersionCode == 0) {
                // 0 skips both the version check and the arm flags.
                fadeOutSplash();
            } else if (versionCode < minVersionCode && !resumed) {
                if ((premium && touchArmed) || (!premium && touchArmedFree)) {
                    showUpdateDialog(dialogType);
                }
            } else {
                if ((premium && touchArmed) || (!premium && touchArmedFree)) {
                    fadeOutSplash();
                }
            }
            break;

        default:
            break;
        }

        // The event is not consumed here; the result comes from the superclass.
        return super.onTouchEvent(motionEvent);
    }

}
