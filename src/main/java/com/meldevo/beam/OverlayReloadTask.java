/*
 * Timer tick that posts a NativeOverlayTask with false to the overlay's handler; any failure while
 * posting is only printed.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class OverlayReloadTask extends TimerTask{
	final DialerNativeOverlayActivity activity;
	OverlayReloadTask(DialerNativeOverlayActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		try{
			activity.handler.post(new NativeOverlayTask(activity,false));
		}catch(Throwable exception){
			exception.printStackTrace();
		}		
	}
}
