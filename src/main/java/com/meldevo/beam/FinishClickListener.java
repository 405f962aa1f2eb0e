/*
 * Dialog click handler that finishes NativeAddressBookActivity.currentActivity, whichever button
 * was clicked.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
	        NativeAddressBookActivity.currentActivity.finish();
	    }
	}
