/*
 * Dialog button handler that clears leftPressed on the NonmemberActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener{
	private final NonmemberActivity activity;

	DialogOkListener(final NonmemberActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.leftPressed = false;
	}
}
