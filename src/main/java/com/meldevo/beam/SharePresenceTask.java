/*
 * Applies a presence privacy choice for one buddy URI and reports success or failure to the VIP
 * dialog fragment. NO_SHARED removes the shared presence. The other levels map to permission value
 * 2 for VIP or 5 for SHARED. That value either updates an already visible presence or is used to
 * share presence anew. The whole run is padded to about 1.2 seconds before the result is reported.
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
import oblafen.presence.PresenceService;

class SharePresenceTask extends SafeRunnable {
  
  final VipDialogFragment dialogFragment;
  final PrivacyLevel privacy;
  final Uri uri;
  
  SharePresenceTask(VipDialogFragment dialogFragment, PrivacyLevel privacy, Uri uri) {
    this.dialogFragment = dialogFragment;
    this.privacy = privacy;
    this.uri = uri;
  }

  @Override
  public void doRun() {
    Activity activity = dialogFragment.getActivity();
    // A detached fragment has no activity, so the task returns without reporting any result.
    if (activity == null) {
      return;
    }
    
    boolean success;
    long ts = System.currentTimeMillis();
    
    try {
      PresenceService presenceService = OblafenController.getInstance().getContactService();
      if (privacy == PrivacyLevel.NO_SHARED) {
        Log.logDebug("VIPDialogFragment: onSharePresenceButtonClicked: removePresence");
        presenceService.removePresence(uri.buddyUID, uri.getUri());
      }
      else {
        String displayName = null;
        // A missing contact leaves the display name null.
        Contact contact = ContactHelper.getContactByUid(activity.getContentResolver(), uri.buddyUID);
        if (contact != null) {
          displayName = contact.displayName;
        }
        Log.logDebug("VIPDialogFragment: onClick: displayName=", displayName, ", isVIP=",
          privacy);
        
        int privacyValue = privacy == PrivacyLevel.VIP ? 2 : 5;
        BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
        String uriStr = uri.getUri();
        boolean hasPresence = ContactHelper.isPresenceVisible(uriStr);
        int privacyVal = buddyListService.getBuddyPermissions(uriStr);
        
        Log.logDebug("VIPDialogFragment: onClick: uriStr=", uriStr, ", hasPresence=",
          hasPresence, ", existingPrivacy=", privacyVal, ", selectedPrivacy=", privacyValue);
        
        if (hasPresence) {
          // Permissions are written only when the stored value differs. For example, existing 2
          // with selected 5 updates, while 5 with 5 does nothing.
          if (privacyValue == privacyVal) {
            Log.logDebug("VIPDialogFragment: onClick: no change in privacy");
          }
          else {
            Log.logDebug("VIPDialogFragment: onClick: setBuddyPermissions to privacy=",
              privacyValue);
            buddyListService.setBuddyPermissions(uriStr, privacyValue);
          }
        }
        else {
          presenceService.sharePresence(0, uri.buddyUID, uriStr, displayName,
            privacyValue);
        }
        // SHARED, value 5, also subscribes to the poll list, whether the presence was new or
        // updated.
        if (privacyValue == 5) {
          buddyListService.subscribeToPollList();
        }
      }
      success = true;
    }
    catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
    
    // make the whole operation take at least 1.2 seconds before reporting the result
    long delta = 1200 - (System.currentTimeMillis() - ts);
    // After 300 ms, delta is 900 and the task sleeps for 900 ms. A run of 1200 ms or more gives
    // delta 0 or less and no sleep. A measured 0 ms gives delta 1200, which also skips the sleep.
    if (delta > 0 && delta < 1200) {
      try { Thread.sleep(delta); } catch (Exception e) { }
    }
    dialogFragment.onSharePresenceResult(success);
  }
}
