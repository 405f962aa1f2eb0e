/*
 * Listens to buddy-list callbacks from the oblafen client and republishes some of them as Android
 * broadcast intents through the IntentNotificationHandler held in bridge. A presence change
 * becomes one PRESENCE_CHANGED intent per non-null buddy, and a watcher update becomes a
 * WATCHER_UPDATE intent with no extras. A service-capability update about another user can trigger
 * a capabilities refresh broadcast and a status-bar notification for a newly capable contact.
 * Apart from bridge the class keeps no state, so each callback works only from its arguments and
 * from OblafenController.
 */
package com.oblafen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.presence.PresenceService;

/**
 * Turns buddy-list events from the oblafen client into broadcast intents sent through the shared
 * IntentNotificationHandler; callbacks with nothing to report are left empty.
 */
class BuddyEventHandler implements BuddyListListener {

    /**
     * Shared helper that sends every intent built here; its oblafenService also supplies the
     * resources, content resolver, strings and system services used for the notification.
     */
    final IntentNotificationHandler bridge;

    BuddyEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
        // A null or empty array sends nothing, and null entries inside the array are skipped, so
        // exactly one intent goes out per non-null buddy.
        if (buddies != null && buddies.length > 0) {
            for (Buddy buddy : buddies) {
            	if( buddy != null ){
                    String uri = buddy.getUri();
                    Intent intent = new Intent();
                    intent.setAction("com.oblafen.service.presence.PRESENCE_CHANGED");
                    intent.putExtra("uri", uri);
                    intent.putExtra("name", buddy.getDisplayName());
                    // The tagLine extra is added only when present, so receivers must treat it as
                    // optional.
                    if(buddy.tagLine != null) {
                        intent.putExtra("tagLine", buddy.tagLine);
                    }

                    // NOTE: Limited sanity check on array index
                    if (buddy.presenceStatus > -1 && buddy.presenceStatus < IntentNotificationHandler.PRESENCE_STATES.length) {
                        // presenceStatus is used directly as an index: a status of 1 sends the
                        // name at index 1 of PRESENCE_STATES, while -1 or any value past the
                        // array's end leaves the state extra out and the intent is still sent.
                        intent.putExtra("state", IntentNotificationHandler.PRESENCE_STATES[buddy.presenceStatus]);
                    }
                    bridge.broadcastIntent(intent);
            	}
            }
        }
    }

    @Override
    public void onBuddyListUpdated() {

    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.presence.WATCHER_UPDATE");
        bridge.broadcastIntent(intent);

    }

    @Override
    public void onServiceCapsUpdated(boolean isMyself, Uri uri, int cap) {
        // uri is dereferenced in this log call, so callers must pass a non-null Uri.
        Log.log("IntentNotificationHandler: onServiceCapsUpdated: uri = ", uri.getUri(), " isMyself = ", isMyself);
        String myself = OblafenController.getInstance().getMyself().getUri();
        // Only updates about another user go further: the event is dropped when the client flags
        // it as ours or when its URI equals our own URI. A null own URI cannot match, so then only
        // isMyself decides.
        if( (isMyself == false) && (myself == null || !myself.equals(uri.getUri())) ) {
            // A refresh is requested only when the cap argument differs from uri.serviceCaps, and
            // the phone number sent is the URI's username part.
            if (uri.serviceCaps != cap) {
                Intent intent = new Intent("com.oblafen.service.REFRESH_CAPABILITIES");
                intent.putExtra("phone_number", uri.getUsername());
                bridge.broadcastIntentNoPermission(intent);
            }

            // JOYN notification
            int joynContactNotificationId =
                        bridge.oblafenService.getResources().getInteger(R.integer.notification_joyn_contact_id);

            // 2048: joyn service capability
            if( uri.hasServiceCap(2048) && cap == 0 ) { // New joyn user
                // Reached only when uri has the 2048 capability bit while cap is 0; the contact is
                // looked up through the service's content resolver.
                Contact contact = ContactHelper.getContactByUri(bridge.oblafenService.getContentResolver(), uri);
                // isUnknown is true exactly when the contact's own isUnknown flag is false, and it
                // is one of the two conditions gating the notification below.
                boolean isUnknown = contact.isUnknown == false;

                // Wait contact discovery to be finished
                boolean isDiscoveryContactsFinished=false;
                try {
                    // A polling count of 0 or less counts as discovery finished; a positive count
                    // means polling is still running, so no notification is shown for this event.
                    isDiscoveryContactsFinished=((PresenceService) OblafenController.getClientImpl().getService("ContactManagementService")).isPollingContacts()<=0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure getting the service or the count, including a failed cast, is
                    // treated as finished, so it cannot hold back the notification.
                    isDiscoveryContactsFinished = true;
                }
                Log.log("IntentNotificationHandler: onServiceCapsUpdated: uri = ", uri.getUri(), " isDiscoveryContactFinished =",isDiscoveryContactsFinished," contactUid = ",contact.uid );

                // Both conditions must hold; otherwise this update shows nothing and no retry is
                // scheduled here.
                if(isUnknown && isDiscoveryContactsFinished) {
                    NotificationManager notificationManager =
                            (NotificationManager) bridge.oblafenService.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling the same id before posting keeps at most one such notification
                    // visible, the newest contact replacing any earlier one.
                    notificationManager.cancel(joynContactNotificationId);

                    String notificationContactName = contact.displayName;
                    String notificationContactJoynCap =
                                             bridge.oblafenService.getString(R.string.notification_contact_rcs);
                    CharSequence tickerText = contact.displayName+": "+notificationContactJoynCap;

                    Notification notification = new Notification(
                             R.drawable.notification_icon_newjoyn, tickerText, System.currentTimeMillis());
                    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

                    Intent notificationIntent = new Intent(bridge.oblafenService, ContactCardActivity.class);
                    // The contact card receives the contact's uid plus a marker saying it was
                    // opened from this notification.
                    notificationIntent.putExtra("EXTRA_CONTACT_UID", contact.uid);
                    notificationIntent.putExtra("EXTRA_IS_FROM_NOTIFICATION", true);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so a tap opens the most recently announced contact.
                    PendingIntent contentIntent = PendingIntent.getActivity(bridge.oblafenService,
                                               0,
                                               notificationIntent,
                                               PendingIntent.FLAG_UPDATE_CURRENT);

                    notification.setLatestEventInfo(bridge.oblafenService,
                            notificationContactName,
                            notificationContactJoynCap,
                            contentIntent);
                    // Posted under the id read from resources, the same id cancelled above.
                    notificationManager.notify(joynContactNotificationId, notification);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onDiscoverUserNetworkFinished( String uri, boolean success, boolean later,   String duration ) {

    }

    @Override
    public void onGotPresenceFromHardstate() {

    }

    @Override
    public void onRequestSNContactListFailed() {

    }

    @Override
    public void onSNCmdFailure(int cmdId, String response) {

    }

    @Override
    public void onSNCmdResponse(int cmdId, String response, String group) {

    }

    @Override
    public void onSNContactList(BuddyList contactList) {

    }

    @Override
    public void onSnsEvent(int eventType, int eventCode, String extra) {

    }

    @Override
    public void onSubmitSNContactList(boolean success) {

    }

    @Override
    public void onXdmsOperationResult(int cmdId, boolean success) {

    }

}
