package com.meldevo.beam;

import android.view.View;

/**
 * Opens the options menu of the about screen on click.
 */
class AboutOptionsClickListener
	implements View.OnClickListener  {

	final AboutActivity activity;

	AboutOptionsClickListener(final AboutActivity activity) {

		super();
		
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

		// Lets a view click open the same options menu as the menu key.
		this.activity.openOptionsMenu();
	}
}
