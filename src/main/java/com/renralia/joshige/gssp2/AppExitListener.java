/*
 * Dialog button handler that finishes the WebviewActivity it was built with, for any button id.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class AppExitListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	AppExitListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.finish();
	}
}
