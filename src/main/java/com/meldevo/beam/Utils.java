package com.meldevo.beam;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.meldevo.portal.controllers.UIController;

/**
 * Small helpers of the screens.
 */
class Utils {

	/** Puts the text on the clipboard under the label. */
	static void copyToClipBoard(String label, String text) {
		Context context = UIController.getAppContext();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
