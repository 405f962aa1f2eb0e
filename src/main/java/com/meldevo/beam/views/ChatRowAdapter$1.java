/*
 * Delayed task from scheduleRefresh that redraws the list after getView met an out-of-range
 * position.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.SafeRunnable;

class ChatRowAdapter$1 extends SafeRunnable {
	final ChatRowAdapter adapter;
	
	ChatRowAdapter$1(ChatRowAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void doRun() {
		// Set before notifying so the adapter's 350 ms throttle lets this redraw through.
		adapter.setNeedsRefresh(true);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
}
