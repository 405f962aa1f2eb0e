/*
 * Dialog button handler that ignores which button was pressed and finishes
 * NativeAddressBookActivity.currentActivity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

final class CancelClickListener6 implements DialogInterface.OnClickListener {
		CancelClickListener6(){}
	
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			NativeAddressBookActivity.currentActivity.finish();
		}
	}
