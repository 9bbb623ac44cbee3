/*
 * View click handler that calls loadLicensePage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class MusicOffButtonListener implements View.OnClickListener {
  private final WebviewActivity activity;

  MusicOffButtonListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadLicensePage();
  }
}
