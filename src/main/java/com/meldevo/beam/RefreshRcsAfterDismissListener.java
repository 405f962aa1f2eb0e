package com.meldevo.beam;

import android.content.DialogInterface;
import android.os.RemoteException;

class RefreshRcsAfterDismissListener implements DialogInterface.OnClickListener {
	final BeamSettingsActivity activity;

	RefreshRcsAfterDismissListener(BeamSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first, so the dialog is gone even when the refresh throws; that exception is
		// only printed.
		dialog.dismiss();
		try {
			activity.refreshRcsSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
