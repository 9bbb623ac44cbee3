/*
 * Picks one of three screen modes from the account info in AppConfig and shows the matching button
 * image. Taps are hit-tested against pixel bands laid out for a 1280-pixel-high screen. The bands
 * are scaled by display height and can be shifted down by offsetY. A hit sets
 * WebviewActivity.guestMode, sets busy and leftPressed, and starts one StartupTask or AdTrackTask
 * with a mode value. Back key presses are swallowed, onResume clears busy, and onDestroy cancels
 * the progress dialog and the first six dialog fields.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.gssp2.charge.AppConfig;

/**
 * Account-transfer screen for nonmembers. The buttons are drawn into one image, so taps are
 * hit-tested by Y (and X for one button). A hit starts a StartupTask or AdTrackTask.
 */
public class NonmemberActivity extends Activity {
	
	AlertDialog firstDialog;
	AlertDialog secondDialog;
	AlertDialog thirdDialog;
	AlertDialog fourthDialog;
	AlertDialog fifthDialog;
	AlertDialog sixthDialog;
	AlertDialog seventhDialog;
	
	private Bitmap buttonBitmap;
	
	String storeName;
	String appLabel;
	String titleText;
    ProgressDialog progressDialog;
    AppConfig settingsStore;
    
    /**
     * Mode values passed to the task constructors: 0 is member, 1 is the band-3 button and 2 is
     * guest.
     */
    int modeMember = 0;
    int modeLeft = 1;
    int modeGuest = 2;

    private String codeNone = "0";
    String codeOne = "1";
    private String codeTwo = "2";
    private String codeThree = "3";
    int stateCode = 0;

    /**
     * Once set, every band test below fails, so later taps start no task.
     */
    boolean leftPressed = false;
    boolean rightPressed = false;

    String flagValue = "";
    String regionValue = "";
    String countryValue = "";
    
    int layoutMode = 0;
    /**
     * 1 when the flag is "0" and the region is "1"; 2 when the flag is "0" and the region is "0";
     * 3 for any other flag. A flag of "0" with any other region leaves 0 and no bitmap, and
     * onTouchEvent then treats it like mode 2.
     */
    int screenMode = 0;
	/**
	 * Design pixels for a 1280-pixel height. Band 1 covers 775–890, band 2 covers 920–995, band 3
	 * covers 1025–1100 from X 415 rightward, and band 5 covers 945–1015.
	 */
	final float buttonTop1 = 775.0f;
	final float buttonBottom1 = 775.0f + 115.0f;
	final float buttonTop2 = 920.0f;
	final float buttonBottom2 = 920.0f + 75.0f;
	final float buttonTop3 = 1025.0f;
	final float buttonBottom3 = 1025.0f + 75.0f;
	final float buttonLeft = 415.0f;

	final float buttonTop4 = 775.0f;
	final float buttonBottom4 = 775.0f + 115.0f;
	final float buttonTop5 = 945.0f;
	final float buttonBottom5 = 945.0f + 70.0f;

	/**
	 * Added after scaling, so the shift stays 50 pixels on any display.
	 */
	private float offsetY = 50f;
	/**
	 * Cleared in onResume; while it is true, taps start nothing.
	 */
	boolean busy = false;
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap; only the OK button, through
	 * DialogOkListener, closes it.
	 */
	final void showCommError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("通信エラー");
        builder.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");        
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogOkListener(this));
        builder.show();
	}
    
    /**
     * Replaces the progressDialog field, so onDestroy cancels only the latest spinner. It is made
     * non-cancelable right after it is shown.
     */
    final void showProgress(String message) {

    	progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
        progressDialog.setCancelable(false);

    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        appLabel = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name1)
                : getString(R.string.app_name2);
        storeName = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name3)
                : getString(R.string.app_name4);
		titleText = appLabel + getString(R.string.account_transfer);
        settingsStore = new AppConfig(this);
		settingsStore.loadAccountInfo();
        flagValue = settingsStore.getFlagValue();
        regionValue = settingsStore.getRegionValue();
        countryValue = settingsStore.getCountryValue();
        
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		Resources resources = this.getResources();

		if (flagValue.equals("0")) 
		{
	        if (regionValue.equals("1")) {
				screenMode = 1;
	        	buttonBitmap = BitmapFactory.decodeResource(resources, R.drawable.transfer_nonmember_btn);
	    	} else if (regionValue.equals("0")) {
	        	screenMode = 2;
	        	buttonBitmap = BitmapFactory.decodeResource(resources, R.drawable.transfer_nonmember_jp_btn);
	        }
		} else {
			screenMode = 3;
        	buttonBitmap = BitmapFactory.decodeResource(resources, R.drawable.transfer_nonmember_jp_btn);
		} 

		ImageView buttonImage = new ImageView(this);
		buttonImage.setImageBitmap(buttonBitmap);
		// CENTER_CROP scales the image to fill the layout, while the hit bands scale by height
		// alone.
		buttonImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(buttonImage);

	}
	
	@Override
	public void onDestroy() 
	{

		super.onDestroy();
		if (progressDialog != null) progressDialog.cancel();
		if (firstDialog != null) firstDialog.cancel();
		if (secondDialog != null) secondDialog.cancel();
		if (thirdDialog != null) thirdDialog.cancel();
		if (fourthDialog != null) fourthDialog.cancel();		
		if (fifthDialog != null) fifthDialog.cancel();
		if (sixthDialog != null) sixthDialog.cancel();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back presses are consumed so they never leave this screen; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        WebviewActivity.firstResume = false;
        // Clearing busy here lets taps be handled again once the activity is back in front.
        busy = false;
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	
            if (!busy) {
            	
            	// Tap areas are laid out for a 1280px-high screen; some devices shift them by offsetY
            	int idx = Build.MODEL.indexOf("Nexus");
            	// Float division by 1280. For example, on a 1920-pixel display magnif is 1.5 and
            	// band 1 becomes 1162.5–1335, or 1212.5–1385 after the offset.
            	float magnif = getWindowManager().getDefaultDisplay().getHeight()/1280.0f;
            	
            	// Mode 1 has two buttons: band 1 (modeMember) and band 5 (modeGuest).
            	if (1 == screenMode) {
            		float top = magnif*buttonTop1;
       	            float bottom = magnif*buttonBottom1;
                    // The offset applies when AppConfig reports a navigation bar or when the model
                    // name contains "Nexus".
                    if (settingsStore.hasNavigationBar() || idx != -1) {
                    	top += offsetY;
                		bottom += offsetY;
                    }
       	            if (top <= event.getY() &&
            			event.getY() <= bottom && !leftPressed) {
                    	WebviewActivity.guestMode = false;
                    	busy = true;
            			leftPressed = true;
             	        new StartupTask(this, modeMember).execute("");
            			// The break leaves the switch, so the band-5 test is skipped after a
            			// member hit.
            			break;
            		}

       	            top = magnif*buttonTop5;
       	            bottom = magnif*buttonBottom5;
                    if (settingsStore.hasNavigationBar() || idx != -1) {
                    	top += offsetY;
                		bottom += offsetY;
                    }
       	            if (top <= event.getY() &&
            			event.getY() <= bottom && !leftPressed) {
                    	WebviewActivity.guestMode = true;
                    	busy = true;
            			leftPressed = true;
             	        new StartupTask(this, modeGuest).execute("");
            		}
            		
            	} else {
            		
            		// Other modes: band 1 is member, band 2 is guest (modeGuest), and the right
            		// part of band 3 is modeLeft. Mode 3 sends the member and band 3 taps to
            		// AdTrackTask instead of StartupTask.
            		float top = magnif*buttonTop1;
       	            float bottom = magnif*buttonBottom1;
                    if (settingsStore.hasNavigationBar() || idx != -1) {
                    	top += offsetY;
                		bottom += offsetY;
                    }
       	            if (top <= event.getY() &&
            			event.getY() <= bottom && !leftPressed) {
                    	WebviewActivity.guestMode = false;
                    	busy = true;
            			leftPressed = true;
            			if (screenMode == 3) {
                            new AdTrackTask(this, modeMember).execute("");
            			} else {
            				new StartupTask(this, modeMember).execute("");
            			}
            			break;
            		}

       	            top = magnif*buttonTop2;
       	            bottom = magnif*buttonBottom2;
                    if (settingsStore.hasNavigationBar() || idx != -1) {
                    	top += offsetY;
                		bottom += offsetY;
                    }
       	            if (top <= event.getY() &&
            			event.getY() <= bottom && !leftPressed) {
                    	WebviewActivity.guestMode = true;
                    	busy = true;
            			leftPressed = true;
             	        new StartupTask(this, modeGuest).execute("");
            			break;
            		}

       	            top = magnif*buttonTop3;
       	            bottom = magnif*buttonBottom3;
       	            // The button is bounded on the left only; any X at or right of this edge
       	            // counts.
       	            float left = magnif*buttonLeft;
                    if (settingsStore.hasNavigationBar() || idx != -1) {
                    	top += offsetY;
                		bottom += offsetY;
                    }
       	            if (top <= event.getY() &&
            			event.getY() <= bottom && left <= event.getX() && !leftPressed) {
                    	WebviewActivity.guestMode = false;
                    	busy = true;
            			leftPressed = true;
            			if (screenMode == 3) {
                            new AdTrackTask(this, modeLeft).execute("");
            			} else {
            				new StartupTask(this, modeLeft).execute("");
            			}
            		}
            		
            	}
            }
            break;
            default:
            	break;
        }

        // Taps are never reported as consumed; the result comes from the superclass.
        return super.onTouchEvent(event);
    }

}
