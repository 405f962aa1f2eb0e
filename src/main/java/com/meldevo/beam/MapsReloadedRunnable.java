/*
 * Tells the contacts screen its uid maps were reloaded, reaching it through the task that reloaded
 * them.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class MapsReloadedRunnable extends SafeRunnable{
	final LoadRcsUidMapTask owner;
	MapsReloadedRunnable(LoadRcsUidMapTask task){
		owner = task;
	}
	@Override
	public void doRun() {
		owner.screen.onRcsUidMapLoaded();
	}
}
