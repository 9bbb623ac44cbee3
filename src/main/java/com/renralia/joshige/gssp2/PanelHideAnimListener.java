/*
 * Animation callback that sets the activity's dimView to GONE when the animation ends; start and
 * repeat do nothing.
 */
package com.renralia.joshige.gssp2;

import android.view.View;
import android.view.animation.Animation;

class PanelHideAnimListener implements Animation.AnimationListener {
	private final WebviewActivity activity;

	PanelHideAnimListener(final WebviewActivity activity) {
		super();
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		activity.dimView.setVisibility(View.GONE);
	}
}
