/*
 * Keeps a reference to the game screen but overrides nothing, so every chrome callback keeps the
 * platform behaviour.
 */
package com.renralia.joshige.gssp2;

import android.webkit.WebChromeClient;

/**
 * The game page's chrome client; the page's JavaScript dialogs are shown by its defaults.
 */
class WebChromeListener extends WebChromeClient {
	final WebviewActivity activity;

	WebChromeListener(final WebviewActivity activity) {
		super();
		this.activity = activity;
	}
}
