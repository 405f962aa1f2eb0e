// Stand-in for the old Google Maps add-on library (com.google.android.maps), which is not
// served as a jar: an Activity base class for screens that hold a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	/**
	 * @return whether the activity shows route information (the maps service wants to know)
	 */
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed()
	{
		return false;
	}
}
