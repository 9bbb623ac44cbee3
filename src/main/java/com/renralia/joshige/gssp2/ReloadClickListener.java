/*
 * View click handler that calls reloadPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  ReloadClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.reloadPage();
  }
}
