/*
 * Rebuilds the activity's pendingUids and uidMap from contact URIs that carry a chosen capability,
 * then logs the elapsed time. Both maps are cleared first, so a failed query leaves them empty
 * rather than stale. Each map uses a buddyUID as both key and value.
 */
package com.meldevo.beam;

import android.os.Handler;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.List;

import oblafen.Uri;

class RcsUidLoadTask extends SafeRunnable {
    final ContactGroupCardActivity activity;

    RcsUidLoadTask(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            activity.pendingUids.clear();
            activity.uidMap.clear();
            long start = System.currentTimeMillis();
            // 4196352 is 4194304 plus 2048, the two caps tested in the loop below; when the
            // setting is off, only 2048 is queried.
            int capCode = TimeFormatter.isCoolVoiceEnabled() ? 4196352 : 2048;
            List<Uri> uris = null;

            try {
                uris = ContactHelper.getUrisForContactWithCapability(activity.getContentResolver(), capCode);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (uris != null) {
                for (Uri uri : uris) {
                    if (uri.hasServiceCap(2048)) {
                        activity.pendingUids.put(uri.buddyUID, uri.buddyUID);
                    }
                    if (uri.hasServiceCap(4194304)) {
                        activity.uidMap.put(uri.buddyUID, uri.buddyUID);
                    }
                }
            }
            Log.log("ContactGroupCardActivity: loadRcsEnabledUIDList: PERF: ", Long.valueOf(System.currentTimeMillis() - start));
        } finally {
            // Notify the activity on the UI thread even if loading failed
            Handler h = UIController.getUiHandler();
            if (h != null) {
                h.post(new RcsLoadCallback(this));
            }
        }
    }
}
