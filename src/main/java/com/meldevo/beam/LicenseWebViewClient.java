/*
 * WebView client for the license screen that dismisses the activity's dialog when a page finishes
 * loading or fails to load. On a load error it also posts an info message with the link-error
 * text, with true as the last argument.
 */
package com.meldevo.beam;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.portal.controllers.UIController;

class LicenseWebViewClient extends WebViewClient {
    final LicenseActivity activity;

    LicenseWebViewClient(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.activity.dismissDialog();
        UIController.postMessage(this.activity, this.activity.getString(R.string.dialog_info), this.activity.getString(R.string.contact_card_entry_link_error), true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.dismissDialog();
    }
}
