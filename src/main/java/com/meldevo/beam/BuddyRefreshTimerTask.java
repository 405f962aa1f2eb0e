/*
 * A periodic timer job that refreshes the VIP dialog's contact row. Each run hops from the timer
 * thread to the UI thread by posting an AvatarRefreshTask to the fragment's view. That task calls
 * back into getPresenceInfo for the buddy data.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.View;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListService;

class BuddyRefreshTimerTask extends TimerTask {
  
  /**
   * Held weakly so a scheduled timer does not keep a closed dialog alive. A cleared reference or a
   * missing view makes the run a no-op.
   */
  private final WeakReference fragmentRef;
  
  public BuddyRefreshTimerTask(VipDialogFragment dialogFragment) {
    fragmentRef = new WeakReference<VipDialogFragment>(dialogFragment);
  }

  @Override
  public void run() {
    VipDialogFragment dialogFragment = (VipDialogFragment)fragmentRef.get();
    if (dialogFragment != null) {
      View view = dialogFragment.getView();
      if (view != null) {
        view.post(new AvatarRefreshTask(this, view, dialogFragment));
      }
    }
  }

  /**
   * Returns the first buddy-list entry that matches any of the contact's URIs, taken in the order
   * ContactHelper lists them. Returns null when no client exists or nothing matches.
   */
  final Buddy getPresenceInfo(Context context, Contact contact) {
    if (OblafenController.hasClient()) {
      BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
      BuddyList buddyList = buddyListService.getBuddyList();
      List<Uri> contactUris = ContactHelper.getUrisForContact(context.getContentResolver(), contact);
      for (Uri uri : contactUris) {
        Buddy buddy = buddyList.getBuddy(uri.getUri());
        Log.logDebug("VIPDialogFragment: getPresenceInfo: uri=", uri.getUri(), ", buddy=", buddy);
        if (buddy != null) {
          return buddy;
        }
      }
    }
    return null;
  }
}
