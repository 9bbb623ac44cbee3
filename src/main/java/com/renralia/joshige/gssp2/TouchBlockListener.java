/*
 * Touch filter that returns true to consume the touch while the dim overlay or the slide panel is
 * visible, and lets it through otherwise.
 */
package com.renralia.joshige.gssp2;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {
	private final WebviewActivity activity;

	TouchBlockListener(final WebviewActivity activity){
		super();
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if(activity.dimView.getVisibility() == View.VISIBLE || activity.slidePanel.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
}
