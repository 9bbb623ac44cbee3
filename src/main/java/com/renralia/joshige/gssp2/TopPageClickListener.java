/*
 * Click handler that loads the game screen's top page, ignoring which view was clicked.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class TopPageClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  TopPageClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadTopPage();
  }
}
