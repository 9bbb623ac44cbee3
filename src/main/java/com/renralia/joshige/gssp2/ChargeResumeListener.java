/*
 * Dialog button handler that abandons an in-flight purchase. It shows the retry toast, clears the
 * purchasing flag, re-enables navigation, and reloads the start URL behind the loading indicator.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ChargeResumeListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	ChargeResumeListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		WebviewActivity.showToast(activity, activity.getString(R.string.retryMsg2));

		activity.purchasing = false;

		activity.backButton.setEnabled(true);
		activity.homeButton.setEnabled(true);
		activity.menuButton.setEnabled(true);
		// Retry is enabled only when the activity has an update button.
		if(!activity.hasUpdateButton){
			activity.retryButton.setEnabled(false);
		}else{
			activity.retryButton.setEnabled(true);
		}

		activity.webView.loadUrl(activity.startUrl);
		activity.showLoading();
	}
}
