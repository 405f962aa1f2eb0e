/*
 * Holds the request code, result code and intent data of one activity result.
 */
package com.meldevo.beam;

import android.content.Intent;

class FileTransferRequest {

	int requestCode;
	int resultCode;
	Intent data;


}
