/*
 * Selects the contact view at position, which callers set before posting; it is 0 if left unset.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SelectIndexRunnable extends SafeRunnable {
	final ContactsFragment screen;
	public int position;
	SelectIndexRunnable(ContactsFragment screen) {
		this.screen = screen;
	}

	@Override
	public void doRun() {
		screen.selectContactViewAtPosition(position);
	}
}
