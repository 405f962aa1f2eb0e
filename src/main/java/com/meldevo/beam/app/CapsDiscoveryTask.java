/*
 * Posted on the listener's handler after the initial option delay; it asks the buddy list service
 * to discover the given URI's service caps with "options".
 */
package com.meldevo.beam.app;

import oblafen.Uri;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.SafeRunnable;

class CapsDiscoveryTask
	extends SafeRunnable
{

	final PhoneCallListener listener;
	private final Uri uri;

	CapsDiscoveryTask(PhoneCallListener l, Uri uri)
	{
	    super();
	    this.listener = l;
	    this.uri = uri;
	}

	@Override
	public void doRun()
	{
		OblafenController.getInstance().getBuddyListService().discoverServiceCaps(this.uri, "options");
	}

}
