/*
 * Click handler that loads the maintenance page in the game screen; the clicked view is never
 * looked at.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class SoundOnClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  SoundOnClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadMaintenancePage();
  }
}
