/*
 * Turns Oblafen service events into Android broadcasts. The constructor builds fourteen event
 * handler objects, each given this instance, and registerListeners adds them all to the
 * controller's EventDispatcher, so nothing is delivered until that call runs after
 * OblafenController is ready. broadcastIntent and broadcastIntentNoPermission are the two delivery
 * paths, one limited to receivers holding the com.meldevo.beam2.ACCESS_BEAM permission and one
 * open to every matching receiver. sendIncomingCsCall shows the pattern: build an action intent,
 * add extras, send it through the permission-guarded path. getClient and stripAfterSemicolon give
 * handlers a checked client and a trimmed string.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.controller.EventDispatcher;
import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.contacts.ContactsListener;
import oblafen.provisioning.ProvisioningListener;
import oblafen.session.SessionServiceListener;
import oblafen.whiteboard.WhiteboardListener;

/**
 * The intent notification handler allows the oblafen service to issue intents to notify other components (e.g. apps)
 * on what is currently happening in the service.
 */
public class IntentNotificationHandler {

    /**
     * Package-private so classes in this package can reach them; neither array is read in this
     * file.
     */
    static final String[] PRESENCE_STATES = { "offline", "busy", "online", "hyper" };
    static final String[] CAPABILITY_NAMES = { "im", "voice_call", "video_call", "video_share", "voice_mail",
                                              "video_mail", "video_cast", "social" };

    /**
     * The service whose sendBroadcast calls deliver every intent sent from this class.
     */
    final OblafenService oblafenService;
    ConnectionEventHandler connectionListener;
    BuddyEventHandler registrationListener;
    HistoryEventHandler callListener;
    VoicemailEventHandler presenceListener;
    WhiteboardListener capabilityListener;
    InstantMessageEventHandler voiceListener;
    FileTransferEventHandler videoListener;
    ImSessionEventHandler messageListener;
    VideoShareEventHandler voicemailListener;
    TelephonyEventHandler socialListener;
    ProvisioningListener provisioningListener;
    ContactsListener contactsListener;
    SessionServiceListener sessionListener;
    GroupChatEventHandler whiteboardListener;

    /**
     * Creates every handler up front and passes this to each one; none of them receives events
     * until registerListeners adds it to the dispatcher.
     */
    IntentNotificationHandler(OblafenService oblafenService) {
        this.oblafenService = oblafenService;

        connectionListener = new ConnectionEventHandler(this);
        registrationListener = new BuddyEventHandler(this);
        callListener = new HistoryEventHandler(this);
        presenceListener = new VoicemailEventHandler(this);
        capabilityListener = new WhiteboardEventHandler(this);
        voiceListener = new InstantMessageEventHandler(this);
        videoListener = new FileTransferEventHandler(this);
        messageListener = new ImSessionEventHandler(this);
        voicemailListener = new VideoShareEventHandler(this);
        socialListener = new TelephonyEventHandler(this);
        provisioningListener = new ProvisioningEventHandler(this);
        contactsListener = new ContactEventHandler(this);
        sessionListener = new SessionEventHandler(this);
        whiteboardListener = new GroupChatEventHandler(this);
    }

    public void registerListeners() {
        // Requires OblafenController to be set up. Each call adds every handler to the dispatcher
        // again.
        EventDispatcher service = OblafenController.getInstance().getListener();

        service.addListener(connectionListener);
        service.addListener(registrationListener);
        service.addListener(callListener);
        service.addListener(presenceListener);
        service.addListener(voiceListener);
        service.addListener(capabilityListener);
        service.addListener(videoListener);
        service.addListener(messageListener);
        service.addListener(voicemailListener);
        service.addListener(socialListener);
        service.addListener(provisioningListener);
        service.addListener(contactsListener);
        service.addListener(sessionListener);
        service.addListener(whiteboardListener);
    }

    /**
     * Logs the action before and after sending; sendBroadcast is asynchronous, so the second log
     * marks that the broadcast was queued, not that receivers have run.
     */
    void broadcastIntent(Intent intent) {
        Log.logDebug("IntentNoficationHandler: broadcast intent: ", intent.getAction());

        // Only receivers holding com.meldevo.beam2.ACCESS_BEAM get these broadcasts.
        oblafenService.sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");
        
        Log.logDebug("IntentNoficationHandler: broadcast intent: done");
    }

    /**
     * Same path as broadcastIntent but with no receiver permission, so every receiver matching the
     * action gets the intent and its extras.
     */
    void broadcastIntentNoPermission(Intent intent) {
        Log.logDebug("IntentNoficationHandler: sendIntentNoPermission: broadcast intent: ", intent.getAction());

        oblafenService.sendBroadcast(intent);
        Log.logDebug("IntentNoficationHandler: broadcast intent: done");
    }

    /*
     * Broadcast an intent about an incoming CS call.
     * Number will be passed in with the intent.
     */
    public void sendIncomingCsCall(String number) {
        // The number is stored as given under the "number" extra; a null number becomes a null
        // extra.
        Intent intent = new Intent("com.oblafen.service.INCOMING_CS_CALL");
        intent.putExtra("number", number);
        broadcastIntent(intent);
    }

    /**
     * Gets the Oblafen client implementation, throws exception if not initialized
     */
    final OblafenClient getClient() throws OblafenException {
        // Callers get OblafenException code 5 rather than null when the client implementation is not
        // available.
        OblafenClientImpl client = OblafenController.getClientImpl();
        if(client == null) {
            throw new OblafenException(5);
        }

        return client;
    }

    String stripAfterSemicolon(String s) {

        // Keeps the text before the first ';', e.g. "tel:+100;ext=2" becomes "tel:+100"; with no
        // ';' the input is returned unchanged, and a null s throws NullPointerException.
        int pos = s.indexOf(';');
        return pos > -1 ? s.substring(0, pos) : s;
    }
}
