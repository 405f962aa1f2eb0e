/*
 * Dialog that lets the user pick between two options and send an arm or disarm request to a
 * server. In the default away mode the options are away and vacation; in arm mode they are
 * relabelled Arm and Disarm. The armAway flag, set by the two option buttons, carries the choice
 * from the click handlers to the request. Apply hands SecurityRequestTask to ThreadManager; that
 * task calls postArmRequest and posts the outcome back through SecurityResultTask to
 * onRequestFinished.
 */
package com.meldevo.beam.security;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SecurityDemoDialog extends Dialog implements View.OnClickListener
{
	private final TextView vacationModeArrow;
	private final TextView awayModeButton;

	/**
	 * Non-null only while a request is in flight; onClick reads it to decide whether to close
	 * right away.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Defaults to true, so pressing Apply without touching an option arms.
	 */
	private boolean armAway = true;

	public static int MODE_AWAY = 0;
	public static int MODE_ARM = 1;

	private int mode = MODE_AWAY;

	public SecurityDemoDialog(Context context, int mode) {
		super(context, R.style.Theme_DialogNoTitle);
		setContentView(R.layout.security_demo_dialog);
		this.mode=mode;
		awayModeButton = (TextView) findViewById(R.id.security_dialog_away_mode_button);
		awayModeButton.setOnClickListener(this);
		vacationModeArrow = (TextView) findViewById(R.id.security_dialog_vacation_mode_arrow);
		vacationModeArrow.setOnClickListener(this);
		findViewById(R.id.security_dialog_cancel_btn).setOnClickListener(this);
		findViewById(R.id.security_dialog_apply_btn).setOnClickListener(this);
		setLabels();
	}

	/**
	 * Only arm mode relabels the options; away mode keeps the layout's own text.
	 */
	private void setLabels()
	{
		if(mode==MODE_ARM)
		{
			awayModeButton.setText("Arm");
			vacationModeArrow.setText("Disarm");
			vacationModeArrow.setCompoundDrawablesRelativeWithIntrinsicBounds(
					R.drawable.security_icon_away, 0,
					R.drawable.security_checkbox_off, 0);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.security_dialog_away_mode_button) updateModeIcons(true);
		else if (id == R.id.security_dialog_vacation_mode_arrow) updateModeIcons(false);
		else if (id == R.id.security_dialog_apply_btn) {
			submitRequest();
			// If no request was started (e.g. away mode with vacation chosen), the dialog closes
			// at once; otherwise onRequestFinished closes it.
			if (progressDialog == null) dismiss();
		} else if (id == R.id.security_dialog_cancel_btn) dismiss();
	}

	private void submitRequest() {
		// In away mode only the away choice sends anything; in arm mode both choices send a
		// request.
		if ((mode==MODE_AWAY && armAway) || mode==MODE_ARM) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.dialog_wait));
			progressDialog.show();
			ThreadManager.post(new SecurityRequestTask(this), 0);
		}
	}

	/**
	 * On failure the dialog stays open behind the message, so the user can press Apply again.
	 */
	final void onRequestFinished(boolean success) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (success) dismiss();
		else UIController.showMessage(getContext().getString(R.string.dialog_info), "An error has occurred while contacting the server. Please try again later.");
	}

	/**
	 * Returns false without any network call when the config URL is missing. Exceptions from the
	 * request reach the caller, which treats them as failure.
	 */
	final boolean postArmRequest() throws Exception {
		String url = OblafenController.getInstance().getConfig("ConnectedHome.URL");
		boolean result;
		if (url != null) {
			// Ensures the path joins with a slash, so a base ending in hub yields hub/arm rather
			// than hubarm.
			if (!url.endsWith("/")) url = url + "/";
			String requestUrl;
			// Away mode always posts to arm; in arm mode armAway selects arm or disarm.
			if(mode== SecurityDemoDialog.MODE_AWAY)requestUrl = url + "arm";
			else if(armAway) requestUrl = url + "arm";
			else requestUrl = url + "disarm";
			Log.logDebug("SecurityDemoDialog: requestUrl=", requestUrl);
			JSONObject requestBody = new JSONObject();
			requestBody.put("uri", OblafenController.getInstance().getLocalUserUri());
			Log.logDebug("SecurityDemoDialog: request body =", requestBody.toString());
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(requestUrl);
			StringEntity params = new StringEntity(requestBody.toString());
			params.setContentType("application/json");
			Log.log("SecurityDemoDialog: postData: ", params.toString());
			request.setEntity(params);
			try {
				HttpResponse response = httpClient.execute(request);
				Log.log("SecurityDemoDialog: postData: response =", response.getStatusLine());
				StatusLine statusLine = response.getStatusLine();
				// Any 2xx counts as success, e.g. 204 gives true and 302 gives false.
				result = statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() <= 299;
			} finally {
				// Runs even when execute throws, so each request's connections are released.
				httpClient.getConnectionManager().shutdown();
			}
		} else result = false;
		return result;
	}

	/**
	 * Puts the checked box on the chosen option and the unchecked box on the other; the second
	 * option's icon depends on the mode.
	 */
	private void updateModeIcons(boolean armAway) {
		this.armAway = armAway;

		if(this.armAway)
		{
			awayModeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_away, 0, R.drawable.security_checkbox_on, 0);
			if(mode== SecurityDemoDialog.MODE_ARM)vacationModeArrow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_away, 0, R.drawable.security_checkbox_off, 0);
			else vacationModeArrow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_vacation, 0, R.drawable.security_checkbox_off, 0);
		}
		else
		{
			awayModeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_away, 0, R.drawable.security_checkbox_off, 0);
			if(mode== SecurityDemoDialog.MODE_ARM)vacationModeArrow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_away, 0, R.drawable.security_checkbox_on, 0);
			else vacationModeArrow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.security_icon_vacation, 0, R.drawable.security_checkbox_on, 0);
		}
	}
}
