/*
 * Click handler for the panel toggle button, which hides the slide-out menu panel of the game
 * screen.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class TogglePanelClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  TogglePanelClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.hidePanel();
  }
}
