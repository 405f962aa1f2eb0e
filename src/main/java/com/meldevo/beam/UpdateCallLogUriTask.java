package com.meldevo.beam;

import oblafen.Uri;

import com.meldevo.utils.SafeRunnable;

class UpdateCallLogUriTask extends SafeRunnable {
	final CallLogDetailActivity activity;
	final boolean useCurrent;
	final Uri uri;

	UpdateCallLogUriTask(CallLogDetailActivity activity, boolean useCurrent, Uri uri) {
		this.activity = activity;
		this.useCurrent = useCurrent;
		this.uri = uri;
	}

	@Override
	public void doRun() {
		// With useCurrent, the stored currentUri is used and the passed uri is ignored. Otherwise
		// the passed uri replaces the stored one first.
		if (useCurrent) {
			activity.updateButtons(activity.currentUri);
		}
		else {
			activity.currentUri = uri;
			activity.updateButtons(uri);
		}
	}
}
