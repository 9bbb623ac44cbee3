/*
 * Click handler that opens the terms page in the game screen, whatever view was clicked.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class ShopClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  ShopClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadTermsPage();
  }
}
