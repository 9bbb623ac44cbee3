/*
 * Dialog button handler that opens the store's market details page for the activity's packageName
 * with ACTION_VIEW.
 */
package com.renralia.joshige.gssp2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ReminderClickListener implements DialogInterface.OnClickListener{
	private final AttentionActivity activity;

	ReminderClickListener(final AttentionActivity activity){
		super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id){
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)));
	}
}
