/*
 * Gives one contact the permission level 2, the level the fragment treats as VIP, and reports the
 * outcome to the fragment. If the contact's presence is already visible, it changes buddy
 * permissions only when they are not already 2. Otherwise it shares presence through the contact
 * service with level 2. The run is padded in time before showSharePresenceResult is called, and
 * that call shows an error dialog when the run failed.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;
import oblafen.buddylist.BuddyListService;

class SetVipTask extends SafeRunnable {
    final Uri uri;
    final VipContactsFragment fragment;

    SetVipTask(VipContactsFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void doRun() {
        Activity activity = fragment.getActivity();
        // When the fragment is no longer attached, nothing is done and no result is reported.
        if (activity != null) {
            long start = System.currentTimeMillis();
            boolean success = false;
            try {
                Contact contact = ContactHelper.getContactByUid(activity.getContentResolver(), uri.buddyUID);
                String displayName = null;
                // Without a matching contact, displayName stays null and is passed on as null.
                if (contact != null) {
                    displayName = contact.displayName;
                }
                Log.logDebug("VIPDialog: onClick: displayName=", displayName, ", isVIP= true");
                String uri = this.uri.getUri();
                boolean visible = ContactHelper.isPresenceVisible(uri);
                BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
                int existingPrivacy = buddyListService.getBuddyPermissions(uri);
                Log.logDebug("VIPDialog: onClick: uriStr=", uri, ", hasPresence=", Boolean.valueOf(visible), ", existingPrivacy=", Integer.valueOf(existingPrivacy), ", selectedPrivacy=", Integer.valueOf(2));
                if (visible) {
                    if (2 == existingPrivacy) {
                        Log.logDebug("VIPDialog: onClick: no change in privacy");
                    } else {
                        Log.logDebug("VIPDialog: onClick: setBuddyPermissions to privacy=", Integer.valueOf(2));
                        buddyListService.setBuddyPermissions(uri, 2);
                    }
                } else {
                    OblafenController.getInstance().getContactService().sharePresence(0, this.uri.buddyUID, uri, displayName, 2);
                }
                // Reached only if no step threw, so any exception reports false.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // let the operation take at least 1200 ms in total
            long diff = 1200 - (System.currentTimeMillis() - start);
            // After 300 ms, diff is 900 and the thread sleeps 900 ms. After 1500 ms, diff is -300
            // and there is no sleep. An elapsed time of zero or less gives diff >= 1200, which
            // also skips the sleep.
            if (diff > 0 && diff < 1200) {
                try {
                    Thread.sleep(diff);
                } catch (Exception e2) {
                }
            }
            // Called whether or not the grant worked.
            fragment.showSharePresenceResult(success);
        }
    }
}
