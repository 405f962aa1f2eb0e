package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.Uri;

class NativeRedirectConfirmListener implements DialogInterface.OnClickListener {
	final AlertActivity activity;
	final String number;

	NativeRedirectConfirmListener(AlertActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
		// The number is prefixed with tel: as is, so 5551234 becomes tel:5551234.
		TimeFormatter.placeCsCallDirectly(activity, new Uri("tel:" + number));
	}
}
