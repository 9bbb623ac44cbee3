/*
 * Dialog button handler that clears purchasing and sends the web view to the redirect handler,
 * with the charge manager's response callback as data and queryTail as query.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ChargeErrorCancelListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	ChargeErrorCancelListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.purchasing = false;
		activity.webView.loadUrl(activity.baseUrl + activity.getString(R.string.redirectHandler) + "?" + activity.getString(R.string.dataParam) + activity.chargeManager.getResponseCallback() + "&" + activity.getString(R.string.queryParam) + activity.queryTail);
		// Cleared only after the URL is built, so the callback is sent once.
		activity.chargeManager.setResponseCallback("");

	}
}
