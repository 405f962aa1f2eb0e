/*
 * Hides the fullscreen activity's network-issue area once the session reports call health 1. Any
 * other health value or a null session leaves the area as it is, and exceptions are printed
 * instead of being thrown on.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class NetworkIssueHideTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    NetworkIssueHideTask(VideoCallFullscreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doRun() {
    	try {
	    	if (activity.session != null && activity.session.getCallHealth() == 1)
	            activity.findViewById(R.id.videofs_network_issue_area).setVisibility(View.GONE);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
}
