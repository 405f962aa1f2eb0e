/*
 * Shows the page named by the "EXTRA_URL" intent extra in a full-screen WebView with JavaScript
 * enabled and a fixed "BeamMeTo" user agent, with navigation handled by WebActivityClient.
 */
package com.meldevo.beam;

import android.os.Bundle;
import android.webkit.WebView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

public class WebActivity extends OblafenActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("EXTRA_URL");
		Log.logDebug("WebActivity: onCreate: url=", url);
		webView = new WebView(this);
		setContentView(webView);
		WebActivityClient client = new WebActivityClient(this);
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("BeamMeTo");
		webView.loadUrl(url);
	}

}
