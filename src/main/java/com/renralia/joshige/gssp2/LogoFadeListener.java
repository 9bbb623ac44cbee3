/*
 * When the logo fade ends, opens AttentionActivity and finishes the logo screen so it leaves the
 * back stack.
 */
package com.renralia.joshige.gssp2;

import android.content.Intent;
import android.view.animation.Animation;

class LogoFadeListener implements Animation.AnimationListener {
	private final LogoActivity activity;

	LogoFadeListener(final LogoActivity activity) {
		super();
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		activity.startActivity(new Intent(activity, AttentionActivity.class));
		activity.finish();
	}
}
