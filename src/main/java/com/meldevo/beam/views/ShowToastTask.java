package com.meldevo.beam.views;

import android.content.Context;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

/**
 * Shows a short toast with the message; posted to the UI handler so it runs on the UI thread.
 */
public class ShowToastTask extends SafeRunnable {
	public Context context;
	public String message;

	@Override
	public void doRun() {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
