/*
 * View click handler that calls toggleSlidePanel on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  MenuClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.toggleSlidePanel();
  }
}
