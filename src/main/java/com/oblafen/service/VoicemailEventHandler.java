/*
 * Broadcasts NEW_VOICEMAIL with the reported message count through bridge whenever the voicemail
 * listener reports a positive number of new messages.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.voicemail.VoicemailListener;

class VoicemailEventHandler implements VoicemailListener {

    final IntentNotificationHandler bridge;

    VoicemailEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onNewVoicemail(int number) {
        // A count of zero or below sends nothing.
        if (number > 0) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.voicemail.NEW_VOICEMAIL");
            intent.putExtra("number", number);
            bridge.broadcastIntent(intent);
        }
    }
}
