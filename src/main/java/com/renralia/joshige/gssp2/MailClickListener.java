/*
 * View click handler that calls loadContactPage on the WebviewActivity it was built with.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class MailClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  MailClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadContactPage();
  }
}
