package com.meldevo.beam;

import android.content.DialogInterface;
import android.os.RemoteException;

class RefreshRcsListener implements DialogInterface.OnClickListener {
	final BeamSettingsActivity activity;

	RefreshRcsListener(BeamSettingsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A RemoteException is only printed; the dialog is already dismissed.
		try {
			activity.refreshRcsSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
