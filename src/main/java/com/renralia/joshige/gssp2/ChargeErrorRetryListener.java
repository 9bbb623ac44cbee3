/*
 * Dialog button handler that clears purchasing on the WebviewActivity, then calls its
 * processPurchase.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ChargeErrorRetryListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	ChargeErrorRetryListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.purchasing = false;
		activity.processPurchase();

	}
}
