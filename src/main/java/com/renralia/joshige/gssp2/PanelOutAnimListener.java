/*
 * Animation callback that sets the activity's slidePanel to GONE when the animation ends; start
 * and repeat do nothing.
 */
package com.renralia.joshige.gssp2;

import android.view.View;
import android.view.animation.Animation;

class PanelOutAnimListener implements Animation.AnimationListener {
	private final WebviewActivity activity;

	PanelOutAnimListener(final WebviewActivity activity) {
		super();
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		activity.slidePanel.setVisibility(View.GONE);
	}
}
