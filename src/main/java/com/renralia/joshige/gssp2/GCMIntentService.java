/*
 * Handles GCM callbacks. A registration stores the id in WebviewActivity's static field. Each
 * RECEIVE message shows its "message" extra as a centred toast and posts a notification that opens
 * LogoActivity. Unregister and error callbacks do nothing.
 */
package com.renralia.joshige.gssp2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
       // This string is passed to GCMBaseIntentService as the sender id.
       super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registerId) {
    	
    	// Overwritten on each registration, so only the latest id is kept.
    	WebviewActivity.gcmRegistrationId = registerId;
    }
    
    @Override
    protected void onUnregistered(Context context, String registerId) {
    	
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    			
    	String action = intent.getAction();

        // Messages with any other action are dropped without a toast or notification.
        if ( action.equals("com.google.android.c2dm.intent.RECEIVE") ) {
        	String message = intent.getStringExtra("message");
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification n = new Notification(R.drawable.icon, getString(R.string.gcm_notice), System.currentTimeMillis());
            Intent notificationIntent = new Intent(getApplication(),LogoActivity.class);
            // setClassName replaces the component set by the constructor; both name the same
            // LogoActivity.
            notificationIntent.setClassName("com.renralia.joshige.gssp2", "com.renralia.joshige.gssp2.LogoActivity");
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Marks this launch as coming from the notification.
            notificationIntent.putExtra("notification", true);
            // Request code 0 and flags 0.
            PendingIntent contentIntent = PendingIntent.getActivity(this,0, notificationIntent,0);
            n.setLatestEventInfo(getApplication(), getString(R.string.app_name2), message, contentIntent);
            // The id is fixed, so each new message replaces the earlier notification rather than
            // stacking a new one.
            manager.notify(2131165188, n);
        }
    }
    

    @Override
    protected void onError(Context context, String errorId) {
    
    }


}
