/*
 * Dialog button handler that clears isRestoring and reloads the web view's current page.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class CommErrorListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	CommErrorListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.isRestoring = false;
		activity.webView.reload();
	}
}
