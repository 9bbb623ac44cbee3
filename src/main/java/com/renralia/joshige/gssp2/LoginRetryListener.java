/*
 * Dialog button handler that loads the activity's startUrl again.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class LoginRetryListener implements DialogInterface.OnClickListener{
	private final WebviewPageClient client;

	LoginRetryListener(final WebviewPageClient client){
		super();
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int id){
		client.activity.webView.loadUrl(client.activity.startUrl);
	}
}
