/*
 * Passes each page-load progress value from the WebView, 0 to 100, straight to the activity's
 * onNavigationMode.
 */
package com.nordelor.player;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressChromeClient extends WebChromeClient {

	final PadWebAbstractActivity activity;

	WebProgressChromeClient(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.onNavigationMode(newProgress);
	}
}
