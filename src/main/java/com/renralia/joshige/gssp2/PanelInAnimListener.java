/*
 * Animation callback whose three methods are all empty, so attaching it changes nothing.
 */
package com.renralia.joshige.gssp2;

import android.view.animation.Animation;

class PanelInAnimListener implements Animation.AnimationListener {
	private final WebviewActivity activity;

	PanelInAnimListener(final WebviewActivity activity) {
		super();
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}
}
