/*
 * Supplies the dialer's tab pages from the activity's fragments array, which other classes also
 * write before calling notifyDataSetChanged. getItemPosition keeps any fragment still in that
 * array and drops any other, so replacing or clearing a slot makes the pager rebuild it. Building
 * a page first tries to bind a call session whose local URI matches the tab, and that no tab holds
 * yet, to a new call fragment, recording the session on the tab. If nothing was bound and the slot
 * is empty, it gets a placeholder.
 */
package com.meldevo.beam;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;

public class DialerPagerAdapter extends FragmentStatePagerAdapter {
	final DialerActivity activity;
	private final FragmentManager fragmentManager;

	public DialerPagerAdapter(DialerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		fragmentManager = fm;
	}

	@Override
	public int getCount() {
		// Page count comes from DialerActivity.tabCount; getItem indexes both fragments and tabs
		// with positions below it.
		return DialerActivity.tabCount;
	}
	
	@Override
	public int getItemPosition(Object object) {
		Log.log("DailerActivity: MyAdapter: getItemPosition: object =",object);
		
		int position = POSITION_UNCHANGED;
       if (activity.fragments == null) {
           position = POSITION_NONE;
       } else {
           position = POSITION_NONE;
           // Compares by identity: a fragment just replaced in a slot, for example by
           // CallIdentityDialog, is not found and gets POSITION_NONE, so the pager destroys its
           // page.
           for (int i = 0, n= activity.fragments.length; i < n; i++) {
               if (activity.fragments[i] == object) {
                   position = POSITION_UNCHANGED;
                   break;
               }
           }
       }
		Log.log("DailerActivity: MyAdapter: getItemPosition: position =",position);
		return position;
   }

	@Override
	public Fragment getItem(int index) {
		Log.log("DailerActivity: MyAdapter: getItem: position =",index);
		// The slot is filled or replaced first, so the pager receives whatever refreshFragment
		// leaves there.
		refreshFragment (index);
		return activity.fragments[index];
	}

	private void refreshFragment(final int position) {
		try {
			String localUri = activity.tabs[position].getLocalUri();
			Log.log ("DailerActivity: MyAdapter: refreshFragment: localUri =", localUri, " fragments[position] =",activity.fragments[position],
					" position =", position);

			// only do this if current fragment is slated for change
			if (activity.fragments[position] == null || activity.fragments[position] instanceof PlaceholderFragment
					|| !TextUtils.isEmpty (localUri)) {
				// Sessions are looked up by the tab's local URI; an empty URI still reaches this
				// lookup when the slot is null or a placeholder.
				MMtelSession[] sessionList = VoiceCallHandler.getInstance().getAllSessionsWithLocalUri(localUri);
				Log.log ("DailerActivity: MyAdapter: refreshFragment: sessionList.length =", (sessionList == null) ? 0 : sessionList.length);
				// Without the tab fragment no session is bound, since it records which tab owns
				// each session.
				if (sessionList != null && sessionList.length > 0 && activity.dialerTabFragment != null) {
					for (MMtelSession nSession : sessionList) {
						String sessionId = nSession.getSessionId();
						String sessionLocalUri = nSession.getLocalURI();
						String sessionRemoteUri = nSession.getRemoteURI();
						boolean isSessionIdSetWithTab = activity.dialerTabFragment.isSessionAssigned (sessionId);
						// A session is taken only if no tab already owns it and this tab holds
						// none, so a session held elsewhere is skipped.
						boolean isTabFree = activity.dialerTabFragment.getSessionId (position) == null;
						Log.log ("DailerActivity: MyAdapter: refreshFragment: sessionId =", sessionId, " sessionLocalUri =", sessionLocalUri,
								" sessionRemoteUri ", sessionRemoteUri, " isSessionIdSetWithTab =", isSessionIdSetWithTab, " isTabFree =", isTabFree);
						if (nSession != null && isSessionIdSetWithTab == false && isTabFree == true) {
							try {
								activity.fragments[position] = VoiceCallFragment.newInstanceForSession (activity, sessionId);
								activity.dialerTabFragment.setSessionId (position, nSession.getSessionId ());
								// Stops at the first session bound; if creating its fragment
								// throws, the loop moves on to the next session.
								break;
							} catch (Exception e) {
								e.printStackTrace ();
							}
						}
					}
				}
			}
			// A slot that already held a fragment keeps it even when no session matched; only an
			// empty slot gets a placeholder and has its tab's session cleared.
			if (activity.fragments[position] == null) {
				Log.log ("DailerActivity: MyAdapter: refreshFragment: PlaceholderFragment ");
				activity.fragments[position] = PlaceholderFragment.newInstance(localUri);
				activity.dialerTabFragment.setSessionId (position,(String)null);
			}
			int current = activity.dialerTabFragment.getCurrentTab ();
			if (!(activity.fragments[current] instanceof VoiceCallFragment)) {
			}
		} catch (Exception e) {
			// After any failure an empty slot still gets a placeholder without a URI, so getItem
			// does not hand the pager null.
			e.printStackTrace();
			if (activity.fragments[position] == null) {
				activity.fragments[position] = PlaceholderFragment.newInstance((String) null);
			}
		}
	}
}
