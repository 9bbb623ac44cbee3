/*
 * Dialog button handler that finishes the game screen, whichever dialog or button index triggered
 * it.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class TestEnvExitListener implements DialogInterface.OnClickListener{
	private final WebviewActivity activity;

	TestEnvExitListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.finish();
	}
}
