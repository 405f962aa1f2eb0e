/*
 * Passes a fixed array of buddies to the chat activity's top bar when run, so that the top bar
 * redraws its buddy display with that array.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.buddylist.Buddy;

class AddBuddiesTask
extends SafeRunnable {
    final ChatActivity activity;
    final Buddy[] buddies;

    AddBuddiesTask(ChatActivity activity, Buddy[] buddies) {
        this.activity = activity;
        this.buddies = buddies;
    }

    @Override
    public void doRun() {
        this.activity.topBar.onBuddiesChanged(this.buddies);
    }
}
