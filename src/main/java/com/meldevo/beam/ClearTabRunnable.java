/*
 * Empties one dialer tab slot and notifies the pager, whose adapter then drops the old page and
 * rebuilds that slot through getItem.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ClearTabRunnable extends SafeRunnable {
	final DialerActivity activity;
	final int index;
	ClearTabRunnable(DialerActivity activity, int index){
		this.activity = activity;
		this.index = index;
	}
	@Override
	public void doRun() {
		activity.fragments[index] = null;
		activity.pagerAdapter.notifyDataSetChanged();
	}
}
