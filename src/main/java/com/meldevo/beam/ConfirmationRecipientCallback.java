/*
 * Reacts when a recipient row is removed from the confirmation list by having the activity refresh
 * its send button.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.FileConfirmationRecipentsListRowAdapater.CallBack;

class ConfirmationRecipientCallback implements CallBack {

	final FileTransferConfirmationActivity activity;


	ConfirmationRecipientCallback(FileTransferConfirmationActivity fileTransferConfirmationActivity) {
		activity = fileTransferConfirmationActivity;
	}

	@Override
	public void onItemRemoved() {
		activity.refreshSendButton();
	}
}
