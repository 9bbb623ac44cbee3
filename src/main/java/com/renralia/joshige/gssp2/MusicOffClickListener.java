/*
 * View click handler that calls toggleMusic on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class MusicOffClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  MusicOffClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.toggleMusic();
  }
}
