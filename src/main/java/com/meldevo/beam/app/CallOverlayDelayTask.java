/*
 * Posted one second after an outgoing call connects; it sets overlayActive on whichever session is
 * current when it runs.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.SafeRunnable;

class CallOverlayDelayTask
	extends SafeRunnable
{

	final PhoneCallListener listener;

	CallOverlayDelayTask(PhoneCallListener l)
	{
	    super();
	    this.listener = l;
	}

	@Override
	public void doRun()
	{
	    this.listener.currentCall.overlayActive = true;
	}

}
