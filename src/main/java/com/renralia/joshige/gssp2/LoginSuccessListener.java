/*
 * Dialog button handler that builds the top URL with the query string and queryTail, stores it as
 * startUrl, then loads it.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class LoginSuccessListener implements DialogInterface.OnClickListener{
	private final WebviewPageClient client;

	LoginSuccessListener(final WebviewPageClient client){
		super();
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int id){
		// Stored first, so later retry or close handlers return to this same page.
		client.activity.startUrl = client.activity.appConfig.getTopUrl() + "?" + client.activity.getString(R.string.queryParam) + client.activity.queryTail;
		client.activity.webView.loadUrl(client.activity.appConfig.getTopUrl() + "?" + client.activity.getString(R.string.queryParam) + client.activity.queryTail);

	}
}
