/*
 * View click handler that calls handleBack on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class BackClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  BackClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.handleBack();
  }
}
