package com.renralia.joshige.gssp2;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  FirstActionClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.handleBack();
  }
}
