/*
 * Refreshes the fragment's popup item grid on every touch by telling its adapter the data changed.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

class AdapterRefreshTouchListener implements View.OnTouchListener {
	final FileTransferLiftFragment fragment;

	AdapterRefreshTouchListener(FileTransferLiftFragment fileTransferLiftFragment) {
		fragment = fileTransferLiftFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.itemsAdapter.notifyDataSetChanged();
		// Returning false leaves the touch unconsumed, so the grid still handles scrolling and
		// taps.
		return false;
	}
}
