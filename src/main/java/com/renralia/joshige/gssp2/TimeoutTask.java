/*
 * Runs on the Timer's thread, so its work is posted to the UI thread, where the progress dialog
 * and the activity are touched. The purchaseHandled check keeps an already handled purchase's
 * result from being replaced by a cancel.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;

import java.util.TimerTask;

/**
 * ChargeActivity's 10 s limit: closes the spinner and, when the purchase was never handled, ends
 * the charge screen as cancelled.
 */
class TimeoutTask extends TimerTask {
	private final ChargeActivity activity;

	TimeoutTask(final ChargeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.progressDialog.dismiss();
				if (!activity.purchaseHandled) {
					activity.setResult(Activity.RESULT_CANCELED, null);
					activity.finish();
				}
			}
		});
	}
}
