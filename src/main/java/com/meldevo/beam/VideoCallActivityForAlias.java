/*
 * Turns the data URI it was started with into a contact phone-lookup URI and starts a video call
 * with it, then finishes without showing any UI.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallAlreadyActiveException;

public class VideoCallActivityForAlias extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		try {
			// 1: video call mode
			DialerInCallActivity.show(this, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(intent.getData().getSchemeSpecificPart())).toString(), 1);
		} catch (CallAlreadyActiveException e) {
			e.printStackTrace();
		} catch (PortalErrorException e) {
			e.printStackTrace();
		}
		Log.log("VideoCallActivityForAlias uri:"
				+ Uri.encode(intent.getData().getSchemeSpecificPart()));
		// Finishes whether or not the call started, since both exceptions are only printed.
		finish();
	}

	
}
