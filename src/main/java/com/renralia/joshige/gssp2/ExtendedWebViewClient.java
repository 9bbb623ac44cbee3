/*
 * Page client subclass that only stores a second activity reference; every callback comes from
 * WebviewPageClient.
 */
package com.renralia.joshige.gssp2;

class ExtendedWebViewClient extends WebviewPageClient {
	final WebviewActivity activity2;

	ExtendedWebViewClient(final WebviewActivity activity, final WebviewActivity activity2) {
		super(activity);
		this.activity2 = activity2;
	}
}
