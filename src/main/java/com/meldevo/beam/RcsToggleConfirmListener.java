package com.meldevo.beam;

import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Confirms an RCS toggle; the change itself runs through toggleRcsAsync with the chosen value.
 */
class RcsToggleConfirmListener implements DialogInterface.OnClickListener {
	final BeamSettingsActivity activity;
	final Preference preference;
	final boolean enabled;

	RcsToggleConfirmListener(BeamSettingsActivity activity, Preference preference, boolean enabled) {
		this.activity = activity;
		this.preference = preference;
		this.enabled = enabled;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.toggleRcsAsync(preference, enabled);
	}
}
