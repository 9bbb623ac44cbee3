/*
 * View click handler that calls loadHelpPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class BgmClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  BgmClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadHelpPage();
  }
}
