/*
 * Delayed refresh posted by bindFilePreview for unfinished generic file transfers; it forces one
 * list redraw past the throttle.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.SafeRunnable;

class ChatRowAdapter$3 extends SafeRunnable {
	final ChatRowAdapter adapter;
	
	ChatRowAdapter$3(ChatRowAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void doRun() {
		adapter.setNeedsRefresh(true);
		adapter.notifyDataSetChanged();
	}
}
