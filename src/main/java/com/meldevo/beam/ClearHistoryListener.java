package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.history.HistoryHandler;

class ClearHistoryListener implements DialogInterface.OnClickListener {
	final BlockedListActivity activity;

	ClearHistoryListener(BlockedListActivity activity) { this.activity = activity; }

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		String ownUri = OblafenController.getInstance().getLocalUserUri();
		// Deletes read-once entries for the local user's URI, then empties the adapter before
		// reloading.
		HistoryHandler.deleteReadOnceEntries(activity.getContentResolver(), ownUri);

		activity.historyAdapter.clear();
		activity.postReload(false);
	}
}
