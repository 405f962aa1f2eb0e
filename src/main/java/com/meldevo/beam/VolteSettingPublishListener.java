package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;

/**
 * this listener allows to publish Hd setting 
 */
class VolteSettingPublishListener implements DialogInterface.OnClickListener {
	final VolteSettingsActivity activity;
	/**
	 * save the activity media to post value when click 
	 * @param activity media to use
	 */
	VolteSettingPublishListener(VolteSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only item 0 selects "HDVLVC"; any other item publishes "none".
		final String setting = (which == 0) ? "HDVLVC" : "none";
		// The steps run in order, and a failure skips the rest. The display is still refreshed and
		// the dialog dismissed either way.
		try {
			OblafenController.getInstance().setSetting("VOLTE_PUBLICATION_SETTING",						setting);
			PortalPreferences.getInstance().put("VOLTE_PUBLICATION_SETTING", setting);
			PortalPreferences.getInstance().savePreferences();
			OblafenController.getInstance().getBuddyListService().publishVolteSetting(setting);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		this.activity.refreshSettingsDisplay();

		dialog.dismiss();
	}
}
