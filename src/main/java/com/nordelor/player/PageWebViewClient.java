package com.nordelor.player;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nordelor.player.util.JavaScriptUtil;

import java.io.UnsupportedEncodingException;

class PageWebViewClient extends WebViewClient {

	final PadWebAbstractActivity activity;

	PageWebViewClient(PadWebAbstractActivity pPadWebAbstractActivity) {
		activity = pPadWebAbstractActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.navigatePending = false;
		activity.recordHistory(url);

		WebBackForwardList webBackForwardList = activity.webView
				.copyBackForwardList();
		for (int i = 0; i < webBackForwardList.getSize(); i++) {
			webBackForwardList.getItemAtIndex(i);
		}
		if (activity.resumed) {
			if ((view.getUrl() != null) && (url != null)
					&& (view.getUrl().equals(url))) {
				// Runs only when the finished URL is the one currently shown, passing the
				// document's HTML to window.COOLURL.getUrl.
				view.loadUrl("javascript:window.COOLURL.getUrl('<head>'+document.documentElement.innerHTML+'</head>');");
			}
		}
		activity.onPageFinished();
		activity.onLoadStarted();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.navigatePending = true;

		// Pages on either listed host are stepped back from, skipping the resumed and onUrlLoading
		// updates.
		if ((url.toLowerCase().contains("ckdvd.com"))
				|| (url.toLowerCase().contains("liking.biz"))) {
			activity.webView.goBack();
			return;
		}

		activity.resumed = true;
		activity.onUrlLoading(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		String url = view.getUrl();
		// A failed home page sets firstLoad again.
		if (PadWebAbstractActivity.homeUrl.equals(failingUrl)) {
			activity.firstLoad = true;
		}

		// -10 is the platform's unsupported-scheme error; instead of the default error handling,
		// the load is treated as started for the current URL.
		if (errorCode == -10) {
			activity.resumed = true;
			activity.onUrlLoading(url);
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.resumed = false;
		if (!activity.canLoad) {
			// The toast names GPRS or 3G depending on gprsOnly.
			int message = activity.gprsOnly?
					R.string.toast_GPRS_remind:R.string.toast_3G_remind;
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			activity.webView.stopLoading();
			return true;
		}

		if (url.contains("cool_work://")) {
			view.stopLoading();
			try {
				activity.handleCoolWork(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		}

		String record = activity.resolveUrl(url);
		// Search-result pages stay in the WebView even when resolveUrl finds a record.
		if ((record != null) && (!url.contains("SearchPlayFile.aspx?"))) {
			view.stopLoading();
			JavaScriptUtil.gotoPlay(record, activity, url);
			return true;
		}
		activity.onPageStart();
		// Inside a navigation that has already started, the mode goes through setPostLoadMode
		// instead of setLoadMode.
		if (activity.navigatePending) {
			activity.setPostLoadMode(513);
		} else {
			activity.setLoadMode(513);
		}
		return false;
	}
}
