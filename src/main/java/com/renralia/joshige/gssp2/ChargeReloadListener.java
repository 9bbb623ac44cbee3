package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ChargeReloadListener implements DialogInterface.OnClickListener{
	private final WebviewPageClient client;

	ChargeReloadListener(final WebviewPageClient client){
		super();
		this.client = client;
	}

	public void onClick(DialogInterface dialog, int id){
		client.activity.startUrl = client.activity.appConfig.getTopUrl() + "?" + client.activity.getString(R.string.queryParam) + client.activity.queryTail;
		client.activity.webView.loadUrl(client.activity.appConfig.getTopUrl() + "?" + client.activity.getString(R.string.queryParam) + client.activity.queryTail);

	}
}
