/*
 * Callback contract for buddy list events: a new buddy array, a contact list change, one URI's
 * presence with its service capabilities, and a new watcher array.
 */
package com.meldevo.beam;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;

public interface BuddyListCallback
{

    public abstract void onBuddiesChanged(Buddy buddies[]);

    public abstract void onContactListModified();

    public abstract void onPresenceChanged(boolean flag, Uri uri, int serviceCaps);

    public abstract void onWatchersChanged(Watcher watchers[]);
}
