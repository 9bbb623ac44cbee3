/*
 * View click handler that calls loadRulesPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class RankClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  RankClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadRulesPage();
  }
}
