package com.renralia.joshige.gssp2;

import android.view.View;

class ThirdActionClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  ThirdActionClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadHomePage();
  }
}
