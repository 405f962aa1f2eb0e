/*
 * Tracks list scrolling for the chat activity. A touch scroll or a fling sets pendingLayoutFlag,
 * and the idle state clears it. Scroll positions reported to onScroll are ignored.
 */
package com.meldevo.beam;

import android.widget.AbsListView;

import com.meldevo.utils.Log;

class ScrollStateListener
implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    ScrollStateListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The values 2, 1 and 0 are AbsListView's SCROLL_STATE_FLING, SCROLL_STATE_TOUCH_SCROLL
        // and SCROLL_STATE_IDLE.
        if (scrollState == 2) {
            Log.log("ChatActivity: onScrollStateChanged: scrollState= FLING");
            this.activity.pendingLayoutFlag = true;
        } else if (scrollState == 1) {
            Log.log("ChatActivity: onScrollStateChanged: scrollState=TouchScroll");
            this.activity.pendingLayoutFlag = true;
        } else if (scrollState == 0) {
            Log.log("ChatActivity: onScrollStateChanged: scrollState=IDLE");
            // The flag is cleared only when it was set, so an idle event without a prior scroll
            // changes nothing.
            if (this.activity.pendingLayoutFlag) {
                this.activity.pendingLayoutFlag = false;
            }
        }
    }
}
