/*
 * Smoothly scrolls the list to the row before the given position.
 */
package com.meldevo.beam.views;

import android.widget.ListView;

import com.meldevo.utils.SafeRunnable;

class ChatRowAdapter$5 extends SafeRunnable {
	ListView listView;
	int position;
	
	@Override
	public void doRun() {
		listView.smoothScrollToPosition(position - 1);
	}
}
