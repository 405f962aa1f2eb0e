/*
 * On the UI thread, shows a long toast whose string resource is formatted with the display name of
 * the first Uri in the popup activity's list, then finishes that activity.
 */
package com.meldevo.beam;

import android.widget.Toast;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

class FileTransferToastTask extends SafeRunnable {

	final FileTransferNewPopupActivity activity;
	private final int messageResId;

	FileTransferToastTask(FileTransferNewPopupActivity fileTransferNewPopupActivity, int messageId) {
		super();
		activity = fileTransferNewPopupActivity;
		messageResId = messageId;
	}

	@Override
	public void doRun() {
		// Only the first Uri is looked up; the display name fills the message's first format
		// specifier, if it has one.
		Contact contact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), (Uri)activity.uriList.get(0));
		Toast.makeText(UIController.getAppContext(), String.format(activity.getString(messageResId), contact.displayName),
				Toast.LENGTH_LONG).show();
		// The activity finishes after the toast is queued, and the toast uses the app context so
		// it still shows afterwards.
		activity.finish();
	}
}
