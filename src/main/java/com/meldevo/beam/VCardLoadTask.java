/*
 * Loads the vCard for the contact screen: the user's own card from the contact management service,
 * or the shown buddy's card from the contact provider. A missing card is replaced with an empty
 * one that has only FN set. Binding is then handed to the activity's handler through
 * VCardDisplayTask.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.StyleHelper;

import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;

class VCardLoadTask extends SafeRunnable {
  final ProfileActivityTemp activity;

  VCardLoadTask(ProfileActivityTemp activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {

    try {
      Log.log("VCardActivity: loading vcard -------------");

      // The cast assumes the service registered under this name implements PresenceService. If it
      // does not, the cast throws and the catch below shows the load error.
      PresenceService cmService =
          (PresenceService)OblafenController.getInstance().getService("ContactManagementService");

      // The own profile and another buddy's profile read from different sources.
      if (activity.isMyProfile) {
        activity.vcard = cmService.getMyVCard();
      } else {
        activity.vcard = ContactHelper.getVCardForBuddy(activity.getContentResolver(), activity.buddy);
      }

      // If it is empty
      if (activity.vcard == null) {
        // First of all, we create empty vcard naively
        activity.vcard = new VCard();
        // Set the FN at least
        activity.updateVcardField("FN",
            StyleHelper.resolveBuddyName(activity.buddy, null, activity.getString(R.string.contact_unknown)));
      }

      // Binding is posted only on success. After an exception, the card is never bound and the
      // load error is shown instead.
      activity.handler.post(new VCardDisplayTask(this));

    } catch (Exception ex) {
      Log.log("VCardActivity: failed to load vcard", ex);
      UIController.showMessage(activity.getString(R.string.dialog_error),
          activity.getString(R.string.profile_load_failed));
    }
  }
}
