/*
 * Reloads the contact list, clears the screen's reloadTask, and then restores the scroll position
 * saved for the current contact filter.
 */
package com.meldevo.beam;

import android.widget.ListView;

import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RefreshBuddiesRunnable extends SafeRunnable {
	final ContactsFragment screen;
	RefreshBuddiesRunnable(ContactsFragment screen) {
		this.screen = screen;
	}

	@Override
	public void doRun() {
		Log.log("ContactsActivity: RefreshBuddiesRunnable");
		try {
			Log.log("ContactsActivity: RefreshBuddiesRunnable: currentFilterState = "+PortalPreferences.getInstance ().getInt ("CONTACT_FILTER"));
			screen.reloadContactList(false);
		} finally {
			// Cleared under the screen's lock in finally, so another reload can be scheduled even
			// if reloadContactList throws.
			synchronized (screen) {
				screen.reloadTask = null;
			}
		}
		Log.log("ContactsActivity: RefreshBuddiesRunnable: done");
		try{
			// scrollPositions is indexed by the filter value and holds the first visible item and
			// its top offset, which setSelectionFromTop takes in that order.
			int filter = PortalPreferences.getInstance ().getInt ("CONTACT_FILTER");
			ListView listView = (ListView)screen.getView().findViewById(android.R.id.list);
			listView.setSelectionFromTop(screen.scrollPositions[filter][0], screen.scrollPositions[filter][1]);
		}catch(Throwable e){
			e.printStackTrace();
		}

	}
}
