/*
 * The host activity receives the picker's result code, and a bundle that may be null, through
 * this.
 */
package com.meldevo.beam;

import android.os.Bundle;

public interface ContactPickerDialogCallback {

	void onContactPickerResult(int resultCode, Bundle data);

}
