/*
 * Dialog button handler that only dismisses the dialog, leaving the game screen open and running.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class TestEnvOkListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	TestEnvOkListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
	}
}
