package com.renralia.joshige.gssp2;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  SecondActionClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.reloadPage();
  }
}
