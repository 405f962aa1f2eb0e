/*
 * Shows a short out-of-space toast with the service's context; it is posted to the main looper
 * when an incoming transfer lacks disk space.
 */
package com.meldevo.oblafen.ft2;

import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.utils.SafeRunnable;

class OutOfSpaceToast extends SafeRunnable {
	final FileTransferSerializedServiceImpl service; 

	OutOfSpaceToast(FileTransferSerializedServiceImpl service) {
		this.service = service;
	}
	
	@Override public void doRun() {
		Toast.makeText(service.context, R.string.file_transfer_error_out_of_space, Toast.LENGTH_SHORT).show();
	}
}
