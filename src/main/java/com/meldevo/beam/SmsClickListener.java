/*
 * Dialog handler that opens a messaging view for the number in a contact URI, then finishes
 * NativeAddressBookActivity.currentActivity.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.meldevo.utils.Log;

final class SmsClickListener implements DialogInterface.OnClickListener {
		final Uri uri;
		final Context context;
		SmsClickListener(Uri uri, Context callbackActivityContext){
			this.uri = uri;
			this.context = callbackActivityContext;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW);
			// The number is the URI's last path segment with '-', '+' and spaces removed, e.g. "+1
			// 555-0100" becomes "15550100".
			intent.setData(Uri.parse("sms:" + uri.getLastPathSegment().replace("-", "").replace("+", "").replace(" ", "")));
			Log.logDebug("NativeAddressBookActivity uri:" + uri.getLastPathSegment().replace("-", "").replace("+", "").replace(" ", ""));
			context.startActivity(intent);
			NativeAddressBookActivity.currentActivity.finish();
	
		}

	}
