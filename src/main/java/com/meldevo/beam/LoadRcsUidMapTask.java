/*
 * Rebuilds two uid maps on the contacts screen from buddy capabilities, then posts
 * MapsReloadedRunnable to the UI handler so the screen learns the maps are ready. selectedIds
 * receives buddies with the RCS capability flag, and pendingIds those with the cool voice flag
 * when that feature is enabled. Each map stores the uid as both key and value. When the service is
 * not ready, both maps stay empty.
 */
package com.meldevo.beam;

import android.os.Handler;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class LoadRcsUidMapTask extends SafeRunnable {
	final ContactsFragment screen;
	LoadRcsUidMapTask(ContactsFragment screen) {
		this.screen = screen;
	}
		
		private void loadRcsEnabledUidMaps (){
			screen.selectedIds.clear ();
			screen.pendingIds.clear ();
			String[] ids = null;
			String[] coolVoiceUids = null;
			
			Log.logDebug ("ContactsScreen: rcsEnabledUIDMap: loadMapsNew");
			if (BeamApp.isServiceReady ()) {
				// uids of buddies with the RCS capability flag
				if (OblafenController.isOnline ())
					ids = OblafenController.getInstance ().getBuddyListService ().getUidsWithCaps (2048);
			
				// ids stays null when offline, leaving selectedIds empty; the cool voice lookup
				// below does not check the online state.
				if (ids != null) {
					for (String uid : ids) {
						Log.logDebug ("ContactsScreen: rcsEnabledUIDMap: uid=", uid);
						screen.selectedIds.put (uid, uid);						
					}
				}
				
				if(TimeFormatter.isCoolVoiceEnabled()){ // adding check for cool voice enabled or not
					// uids of buddies with the cool voice capability flag
					coolVoiceUids = OblafenController.getInstance().getBuddyListService().getUidsWithCaps(4194304);
					if (coolVoiceUids != null) {
						for (String uid : coolVoiceUids) {
							screen.pendingIds.put(uid, uid);						
						}
					}		
				}
			}
		}
	
	@Override
	public void doRun() {
		try{
			screen.selectedIds.clear();
			screen.pendingIds.clear();
			long start = System.currentTimeMillis ();
			loadRcsEnabledUidMaps ();   //new method
			Log.log ("ContactsActivity: loadRcsEnabledUIDList: new method PERF: ", System.currentTimeMillis () - start);
		}finally{
			// Posting in finally notifies the screen even if loading throws; nothing is posted
			// when there is no UI handler.
			Handler mainThread = UIController.getUiHandler ();
			if (mainThread != null) {
				mainThread.post(new MapsReloadedRunnable(this));
			}
		}
	}
}
