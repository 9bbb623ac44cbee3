/*
 * View click handler that calls loadMypagePage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class GiftClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  GiftClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadMypagePage();
  }
}
