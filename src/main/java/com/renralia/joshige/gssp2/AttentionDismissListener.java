/*
 * Dialog button handler that marks the attention activity as resumed and then starts its splash
 * fade-out, in that order.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;

class AttentionDismissListener implements DialogInterface.OnClickListener{
	private final AttentionActivity activity;

	AttentionDismissListener(final AttentionActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.resumed = true;
		activity.fadeOutSplash();
	}
}
