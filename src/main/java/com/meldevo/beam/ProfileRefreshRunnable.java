/*
 * When run, refills the name page's views from the current profile; it is posted to the view's
 * queue so it runs on the UI thread.
 */
package com.meldevo.beam;

import android.view.View;

class ProfileRefreshRunnable implements Runnable
{
	final OutTheBoxNameFragment fragment;
	final View view;

	ProfileRefreshRunnable(OutTheBoxNameFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run()
	{
		fragment.populateProfile(view);
	}
}
