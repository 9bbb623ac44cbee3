/*
 * Animation callback that acts only at the end: it picks the next screen from the saved start URL
 * and finishes the splash.
 */
package com.renralia.joshige.gssp2;

import android.content.Intent;
import android.view.animation.Animation;

class FadeListener implements Animation.AnimationListener {
	private final AttentionActivity activity;

	FadeListener(final AttentionActivity activity) {
		super();
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// A saved start URL means the account is set up: the game opens. Otherwise the account
		// screen does.
		if (activity.settingsStore.getStartUrl().equals("")) {
			activity.startActivity(new Intent(activity, NonmemberActivity.class));
		} else {
			activity.startActivity(new Intent(activity, WebviewActivity.class));
		}
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return to it.
		activity.finish();
	}
}
