/*
 * Accepts the invitation shown at the fragment's currentIndex, away from the UI thread. The
 * outcome is then passed to AcceptInvitationResultTask on the activity's UI thread. The whole
 * attempt is padded to at least one second.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenException;
import oblafen.buddylist.Watcher;

class AcceptInvitationTask extends SafeRunnable
{
    AcceptInvitationTask(PresenceInvitationFragment fragment) {
        this.fragment = fragment;
    }

    public void doRun()
    {
        Activity activity;
        // With no attached activity there is no content resolver or UI thread to use, so nothing
        // is accepted and no result is posted.
        if ((activity = fragment.getActivity()) != null) {
            long currentTime = System.currentTimeMillis();
            OblafenException exc = null;
            try {
                Watcher watcher = (Watcher)fragment.pendingWatchers.get(fragment.currentIndex);
                ContactHelper.acceptPresenceWatcher(
                    activity.getContentResolver(),
                    watcher,
                    0,
                    fragment.getString(R.string.contact_unknown));
            } catch (OblafenException ex) {
                exc = ex;
                Log.logStackTrace(ex, new String[] { "IncomingPresenceInvitation: failed to accept invitation" });
            }
            // Only a caught OblafenException counts as a failure here.
            final boolean failed = exc != null;
            // Example: an accept that took 300 ms leaves currentTime at 300, so the thread sleeps
            // for another 700 ms.
            currentTime = System.currentTimeMillis() - currentTime;
            // Make the accept take at least one second in total
            if (currentTime < 1000) {
                try {
                    Thread.sleep(1000 - currentTime);
                } catch (Exception ex) {}
            }
            if (activity != null) {
                activity.runOnUiThread(new AcceptInvitationResultTask(this, failed, activity));
            }
        }
    }

    final PresenceInvitationFragment fragment;
}
