package com.renralia.joshige.gssp2;

import android.view.View;

class FourthActionClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  FourthActionClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadTopPage();
  }
}
