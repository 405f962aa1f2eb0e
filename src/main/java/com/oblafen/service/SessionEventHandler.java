/*
 * Announces each incoming generic session as an INCOMING_SESSION broadcast through bridge; the
 * state, data and big-data callbacks are empty.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.utils.Log;

import oblafen.session.SessionServiceListener;

class SessionEventHandler implements SessionServiceListener {

    final IntentNotificationHandler bridge;

    SessionEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onSessionReceived(String sessionId, String displayName, String remoteUri) {
        try{
            Log.log("IntentNotificationHandler:", " SessionServiceListenerImpl : sessionId : ",sessionId," initiator=",displayName," featureTag=",remoteUri);
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.session.INCOMING_SESSION");
            // The remoteUri argument, logged as the feature tag, becomes the intent's MIME type,
            // so receivers can filter on it.
            intent.setType(remoteUri);
            // The values travel in a nested Bundle under the key "Bundle" rather than as top-level
            // extras, so receivers must unpack that bundle first.
            Bundle extras = new Bundle();
            extras.putString("sessionId", sessionId);
            extras.putString("featureTag", remoteUri);
            extras.putString("initiator", displayName);
            intent.putExtra("Bundle", extras);
            // Sent through bridge.broadcastIntent.
            bridge.broadcastIntent(intent);
        }catch(Exception e){
            // Any exception while building or sending is only printed, and no broadcast follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
      
    }
    
    @Override
    public void onSessionDataReceived(String sessionId, String payLoad,  byte[] data) {
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String payLoad, String contenttype) {
    }
}
