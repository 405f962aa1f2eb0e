/*
 * Turns checks in a multi-choice codec dialog into "1" or "0" settings on the shared
 * OblafenController instance. The setting is chosen by the label at the clicked index, and the
 * settings activity is then asked to redraw.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

/**
 * this listener is use to select codec on Volte Settings
 *
 */
class CodecSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
	final VolteSettingsActivity activity;
	final CharSequence[]        sequences;


	/**
	 * all parameters are used on onclick()
	 *
	 * @param activity
	 * @param sequences
	 */
	CodecSelectionListener(VolteSettingsActivity activity, CharSequence[] sequences) {
		super();
		this.activity = activity;
		this.sequences = sequences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		final String val = isChecked?"1":"0";

		// Labels are compared exactly. A label other than "AMR", "AMR-WB" or "G711" changes no
		// setting but still refreshes the display.
		if (this.sequences[which].equals("AMR")) {
			OblafenController.getInstance().setSetting("Codec.AMR", val);
		}

		if (this.sequences[which].equals("AMR-WB")) {
			OblafenController.getInstance().setSetting("Codec.AMRWB", val);
		}

		if (this.sequences[which].equals("G711")) {
			OblafenController.getInstance().setSetting("Codec.G711", val);
		}

		this.activity.refreshSettingsDisplay();
	}
}
