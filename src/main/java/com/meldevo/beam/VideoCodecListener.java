/*
 * Turns checks in the video codec dialog into "1" or "0" settings for H.263 and H.264 while
 * keeping at least one item checked. The constructor counts the first two checked flags, and each
 * click updates that count before any setting is written.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

class VideoCodecListener implements DialogInterface.OnMultiChoiceClickListener{
	final VolteSettingsActivity activity;
	final boolean[] checked;
	final CharSequence[] sequences;

	int checkedCount;

	VideoCodecListener(VolteSettingsActivity activity,boolean[] checked, CharSequence[] sequences) {
		super();
		this.activity = activity;
		this.checked = checked;
		this.sequences = sequences;

		checkedCount = (checked[0] ? 1 : 0) + (checked[1] ? 1 : 0);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		final String val = isChecked?"1":"0";

		if (isChecked) {
			checkedCount++;
		} else if (checkedCount > 1) {
			checkedCount--;
		} else {
			((AlertDialog) dialog).getListView().setItemChecked(which, true);
			return;
		}

		if (sequences[which].equals("H.263")) {
			OblafenController.getInstance().setSetting("Codec.H263", val);
		}

		if (sequences[which].equals("H.264")) {
			OblafenController.getInstance().setSetting("Codec.H264", val);

		}
		activity.refreshSettingsDisplay();

	}

}
