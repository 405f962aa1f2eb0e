/*
 * Toggles presence sharing with the buddy of a SendPresenceInvitationActivity. If presence is
 * already shared, it asks the presence service to remove it. Otherwise it looks up the contact's
 * display name, gets a new XDMS request id, stores it on the activity, and shares presence with
 * privacy value 2. Any exception is printed and reported through onPresenceResult(false). Success
 * is not reported here.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.presence.PresenceService;

class SendPresenceTask extends SafeRunnable
{
    final SendPresenceInvitationActivity activity;

    SendPresenceTask(SendPresenceInvitationActivity sendpresenceinvitationactivity)
    {
        super();
        activity = sendpresenceinvitationactivity;
    }

    public void doRun()
    {
        // The start time is recorded before either request is sent, even for requests that later
        // fail.
        activity.startTime = System.currentTimeMillis();
        try
        {
            PresenceService presenceservice = OblafenController.getInstance().getContactService();
            if(activity.alreadyShared)
            {
                presenceservice.removePresence(activity.buddyUri.buddyUID, activity.buddyUri.getUri());
            } else
            {
                Contact contact = ContactHelper.getContactByUid(activity.getContentResolver(), activity.buddyUri.buddyUID);
                String displayName = null;
                // When no contact matches the UID, displayName stays null and is passed to
                // sharePresence as is.
                if(contact != null)
                    displayName = contact.displayName;
                // The request id is saved on the activity before sharePresence is called with it.
                activity.requestId = OblafenController.getInstance().getBuddyListService().getNewXdmsRequestId();
                Log.logDebug(new Object[] {
                    "SendPresenceInvitationActivity: onClick: displayName=", displayName, ", defaultPrivacy=", Integer.valueOf(2)
                });
                presenceservice.sharePresence(activity.requestId, activity.buddyUri.buddyUID, activity.buddyUri.getUri(), displayName, 2);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            activity.onPresenceResult(false);
        }
    }
}
