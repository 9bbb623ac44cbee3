package com.renralia.joshige.gssp2;

import android.view.View;

class FifthActionClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  FifthActionClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.toggleSlidePanel();
  }
}
