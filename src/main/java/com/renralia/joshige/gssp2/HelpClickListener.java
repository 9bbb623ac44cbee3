/*
 * View click handler that calls loadFaqPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  HelpClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadFaqPage();
  }
}
