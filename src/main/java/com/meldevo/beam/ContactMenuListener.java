package com.meldevo.beam;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The contact menu of TimeFormatter.showContactMenu: its one item copies the value to the
 * clipboard.
 */
class ContactMenuListener implements DialogInterface.OnClickListener {
	final Context context;
	final String value;

	ContactMenuListener(Context context, String value) {
		this.context = context;
		this.value = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, value));
		}
	}
}
