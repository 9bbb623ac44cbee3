/*
 * Dialog button handler that calls processPurchase on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class ResumePurchaseListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	ResumePurchaseListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.processPurchase();
	}
}
