package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ChargeDeclineListener implements DialogInterface.OnClickListener{
	private final WebviewPageClient client;

	ChargeDeclineListener(final WebviewPageClient client){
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
