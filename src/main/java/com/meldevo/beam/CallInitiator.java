package com.meldevo.beam;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Places a call asked for in the intent that opened the dialer: once the pager has put the keypad
 * of the selected tab in place, it asks the listener to call the number from that tab's line.
 * Until then it looks again every 100 ms, at most 50 times.
 */
class CallInitiator extends SafeRunnable {
    private static final int MAX_TRIES = 50;

    final DialerActivity activity;
    final CallEventListener listener;
    final String remoteUri;
    final int callAction;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tries;

    CallInitiator(DialerActivity activity, CallEventListener listener, String remoteUri, int callAction) {
        this.activity = activity;
        this.listener = listener;
        this.remoteUri = remoteUri;
        this.callAction = callAction;
        handler.post(this);
    }

    @Override
    public void doRun() {
        if (activity.isFinishing() || activity.dialerTabFragment == null) return;
        int position = activity.dialerTabFragment.getCurrentTab();
        Object fragment = activity.fragments[position];
        if (fragment instanceof PlaceholderFragment) {
            String localUri = activity.tabs[position].getLocalUri();
            Log.log("DailerActivity: CallInitiator: position =", position, " localUri =", localUri);
            listener.requestCall((PlaceholderFragment) fragment, remoteUri, localUri, callAction);
        } else if (++tries < MAX_TRIES) {
            handler.postDelayed(this, 100);
        }
    }
}
