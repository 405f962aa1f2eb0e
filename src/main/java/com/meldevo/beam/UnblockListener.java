package com.meldevo.beam;

import android.content.DialogInterface;

import oblafen.OblafenException;
import oblafen.Uri;

class UnblockListener implements DialogInterface.OnClickListener {
	final BlockedListActivity activity;
	final Uri uri;

	public UnblockListener(BlockedListActivity activity, Uri remoteUri) {
		this.activity = activity;
		uri = remoteUri;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		// Unblock failures are only printed; the dialog is already cancelled either way.
		try {
			activity.unblock(uri);
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}
}
