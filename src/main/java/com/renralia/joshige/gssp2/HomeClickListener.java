/*
 * View click handler that calls loadHomePage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  HomeClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadHomePage();
  }
}
