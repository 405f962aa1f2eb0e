/*
 * Every telephony state change ends with a call.state.changed broadcast of the new state. For
 * state 2, the ringing call is first fetched through bridge.getClient() and announced before that
 * generic broadcast. The service config decides whether the incoming call is announced to the
 * native phone or to oblafen receivers.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Turns telephony state changes into broadcasts and hands incoming calls to the native phone or to
 * oblafen receivers.
 */
class TelephonyEventHandler implements TelephonyServiceListener {

    final IntentNotificationHandler bridge;

    TelephonyEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }


    @Override
    public void onCallDiverted(String divertionUri, String contactUri,  String callId) {

    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        Log.log("IntentNotificationHandler :", " TelephonyServiceListenerImpl : newState : ",newState);
        // 2: incoming call
        if (2 == newState) {
            try {
            	Intent intent = new Intent();
            	
                // Fetching the call inside the try means a missing telephony service or ringing
                // call skips only the incoming-call intent; the state broadcast below still goes
                // out.
                MMtelSession ringingCall = ((TelephonyService)bridge.getClient().getService("telephony"))
                		.getRingingCall();
            	
            	final String remoteURI = ringingCall.getRemoteURI();
            	final String remoteDisplayName = ringingCall.getRemoteDisplayName();
                
                int callType = ringingCall.getVideoMediaType();
                // Any non-zero video media type counts as video, and 0 means voice.
                final boolean isVideoIncoming = ( callType != 0 );

                // With useNativePhone, the call goes out as com.android.phone.IMS_INCOMING_CALL
                // without permission, and no oblafen incoming-call intent is sent.
                if (bridge.oblafenService.getConfig().isNativePhone) {
                    Log.logDebug("IntentNotificationHandler: onTelephonyStateChanged: will be handle by the native phone");
                    final Intent getSipOfferSD = new Intent("com.android.phone.IMS_INCOMING_CALL");
                    // Both extras carry the ringing call's session id.
                    getSipOfferSD.putExtra("android:sipCallID", ringingCall.getSessionId());
                    getSipOfferSD.putExtra("android:sipOfferSD", ringingCall.getSessionId());
                    bridge.broadcastIntentNoPermission(getSipOfferSD);
                } else {
                    if (!isVideoIncoming) {
                        intent.setAction("com.oblafen.service.mmtel.INCOMING_VOICE_CALL");
                    } else {
                        intent.setAction("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL");
                    }

                    intent.putExtra("remote_uri", remoteURI);
                    // remote_uri is always set, remote_name only when the display name is
                    // non-null.
                    if (remoteDisplayName != null) {
                        intent.putExtra("remote_name", remoteDisplayName);
                    }
                    bridge.broadcastIntent(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent for every state, after the incoming-call intent when newState is 2.
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.mmtel.call.state.changed");
        intent.putExtra("new_state", newState);
        bridge.broadcastIntent(intent);
    }

	@Override
	public void onRemoteCallStateChanged() {
		
	}

	@Override
	public void onCallReplaced() {

	}
}
