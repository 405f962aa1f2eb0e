/*
 * Handles a decline of the Wi-Fi calling prompt. It finishes the dialog's activity, records the
 * never-show-again choice when ticked, then places a call through
 * TimeFormatter.placeCsCallDirectly to a tel: Uri built from the listener's message.
 */
package com.meldevo.beam;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

class WifiCallingDeclineTask extends SafeRunnable {
	final AlertConfirmClickListener holder;

	WifiCallingDeclineTask(AlertConfirmClickListener alertDismissListener) {
		holder = alertDismissListener;
	}

	@Override
	public void doRun() {
		holder.activity.finish();
		boolean neverShowAgain = holder.checkBox.isChecked();
		Log.logDebug(new Object[]{"AlertDialog: reject turning on WiFiCalling: neverShowAgain=",
						Boolean.valueOf(neverShowAgain)});
		// Only a ticked box writes the preference; an unticked box leaves any earlier value.
		if (neverShowAgain) {
			PreferencesController.setPreference(holder.activity, "USER_PREF_ACTIVATE_WIFI_CALLING_DIALOG", false);
		}

		// The activity still serves as the context here, since finish() does not destroy it at
		// once.
		TimeFormatter.placeCsCallDirectly(holder.activity, new Uri("tel:" + holder.message));
	}
}
