/*
 * Dialog button handler that steps the web view back one page, or loads startUrl when it has no
 * history.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class LoginDeclineListener implements DialogInterface.OnClickListener{
	private final WebviewPageClient client;

	LoginDeclineListener(final WebviewPageClient client){
		super();
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int id){
		if(client.activity.webView.canGoBack()){
			client.activity.webView.goBack();
		}else{
			client.activity.webView.loadUrl(client.activity.startUrl);
		}
	}
}
