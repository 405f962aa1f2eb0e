/*
 * Sets the contacts screen's searchTask back to null while holding the screen's lock, as
 * RefreshBuddiesRunnable does for reloadTask.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ClearPendingRunnable extends SafeRunnable {
	final ContactsFragment screen;

	ClearPendingRunnable(ContactsFragment screen) {
		this.screen = screen;
	}

	@Override
	public void doRun() {
		synchronized (screen) {
			screen.searchTask = null;
		}
	}
}
