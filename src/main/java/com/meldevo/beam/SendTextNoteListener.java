/*
 * Sends the typed note to the user part of the in-call activity's remote URI and then finishes the
 * activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.Uri;

class SendTextNoteListener implements DialogInterface.OnClickListener {
	final DialerInCallActivity activity;
	final EditText textField;

	SendTextNoteListener(DialerInCallActivity activity, EditText textField) {
		this.activity = activity;
		this.textField = textField;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int id) {

		String message = textField.getText().toString();

		// An empty message does nothing and leaves the activity open; for any other message,
		// finally closes it whether sending succeeds or throws.
		if (!TextUtils.isEmpty(message)) {
			try {
				OblafenController.getInstance().getCallPlusService().sendTextNote(new Uri(activity.remoteUri).getUsername(), message);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				activity.finish();
			}
		}
	}
}
