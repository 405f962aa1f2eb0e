/*
 * Pull-to-refresh container for the contact card screen; its refreshable view must be a
 * BouncingScrollView, since the edge checks cast it. Each constructor calls handleMove, which
 * disables touch-swallowing during refresh and registers this view as its own RefreshListener. A
 * completed pull then asks the current ContactCardActivity to reload its contacts.
 */
package com.meldevo.beam.pulling;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.meldevo.beam.ContactCardActivity;
import com.meldevo.portal.android.views.BouncingScrollView;
import com.meldevo.portal.controllers.UIController;

public class PullToRefreshContactCardView extends PullToRefreshBase
        implements RefreshListener {


    public PullToRefreshContactCardView(Context context) {
        super(context);
        handleMove();
    }

    public PullToRefreshContactCardView(Context context, int mode) {
        super(context, mode);
        handleMove();
    }

    public PullToRefreshContactCardView(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
        handleMove();
    }

    private void handleMove() {
        setRefreshEnabled(false);
        setOnRefreshListener(this);
    }


    @Override
    protected boolean isReadyForPullDown() {
        return ((BouncingScrollView) refreshableView).isScrolledToTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        return ((BouncingScrollView) refreshableView).isScrolledToBottom();
    }

    @Override
    public void onRefresh() {
        Activity currentActivity = UIController.getCurrentActivity();
        // Does nothing if another activity, or none, is in front.
        if (currentActivity != null && currentActivity instanceof ContactCardActivity) {
            ContactCardActivity activity = (ContactCardActivity) currentActivity;
            activity.reloadContacts();

        }
    }
}
