/*
 * Dialog click handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {
	final ChatHistoryFragment owner;

	CancelClickListener3(ChatHistoryFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
