/*
 * View click handler that calls loadSettingsPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class MusicOnButtonListener implements View.OnClickListener {
  private final WebviewActivity activity;

  MusicOnButtonListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadSettingsPage();
  }
}
