/*
 * Click handler that loads the notice page in the game screen; the clicked view itself is ignored.
 */
package com.renralia.joshige.gssp2;

import android.view.View;

class SoundOffClickListener implements View.OnClickListener {
  private final WebviewActivity activity;

  SoundOffClickListener(final WebviewActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.loadNoticePage();
  }
}
