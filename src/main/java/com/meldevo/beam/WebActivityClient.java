/*
 * Keeps link navigation inside the WebView and reports load failures. shouldOverrideUrlLoading
 * returns false, so the WebView loads each URL itself after logging it. onReceivedError logs the
 * error code and posts the generic webactivity_error message under the dialog_error title,
 * ignoring the description and the failing URL.
 */
package com.meldevo.beam;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class WebActivityClient extends WebViewClient{
	final WebActivity activity;

	WebActivityClient(WebActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
		Log.debug("WebActivity: loading url=", url);
		return false;
	}

	@Override
	public void onReceivedError(
			final WebView view,final int errorCode,final String description,final String failingUrl) {

		Log.debug("WebActivity: onReceivedError: errorCode=", errorCode);
		final String errorMessage=this.activity.getString(R.string.webactivity_error);
		UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_error),
				errorMessage, true);
	}
}
