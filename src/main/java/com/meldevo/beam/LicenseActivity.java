/*
 * Shows the license either as a web page or as HTML read from a raw resource. onCreate asks
 * TimeFormatter for a license URL: a null or empty URL selects the bundled text, and any other URL
 * is loaded in a WebView while a progress dialog is shown. dismissDialog closes that dialog;
 * onStop calls it, and it is package-visible.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

import java.io.InputStream;

public class LicenseActivity extends OblafenActivity {
	private ProgressDialog loadingDialog;		// progress dialog

	public static void launch(Context context) {
		Intent intent = new Intent(context, LicenseActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.license);
		String url = TimeFormatter.getLicenseUrl(this);
		Log.logDebug("LicenseActivity: licenseUrl=", url);
		// TextUtils.isEmpty treats null and "" alike, so both fall back to the bundled text.
		if (TextUtils.isEmpty(url)) {
			// just show static
			showLicenseText();
		} else {
			// show from the url
			showWebLicense(url);
		}
	}

	// close the loading dialog when the activity is stopped
	@Override
	public void onStop() {
		super.onStop();
		dismissDialog();
	}

	private void showWebLicense(String url) {
		// The static text area is hidden and the web view shown, so only one source is visible at
		// a time.
		findViewById(R.id.license_text_area).setVisibility(View.GONE);
		WebView webView = (WebView)findViewById(R.id.license_webview);
		webView.setVisibility(View.VISIBLE);
        // progress dialog
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.dialog_loading));
		loadingDialog.show();
		// open the license 
		webView.setWebViewClient(new LicenseWebViewClient(this));
		webView.loadUrl(url);
	}

	/**
	 * Clearing the field after dismissing makes repeated calls, such as a later onStop, do
	 * nothing.
	 */
	final void dismissDialog() {
		// close the dialog
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showLicenseText() {
		String text = readLicenseText();
		// Finishing avoids a blank license screen; a read failure also ends here, since
		// readLicenseText then returns null.
		if(TextUtils.isEmpty(text)) {
			Log.logDebug("LicenseActivity: onCreate: empty license text, finish");
			finish();
			return;
		} else {
			TextView licenseText = (TextView)findViewById(R.id.license_text);
			licenseText.setText(Html.fromHtml(text));
		}
	}
	
	private String readLicenseText() {
		String text;
		try {
			final Resources resources = getResources();
			InputStream inputStream = resources.openRawResource(R.raw.license);

			// Reads in one call into a buffer sized by available(), and the bytes are decoded with
			// the platform's default charset.
			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			text = new String(bytes);
		} catch (Throwable t) {
			t.printStackTrace();
			text = null;
		}
		return text;
	}
}
