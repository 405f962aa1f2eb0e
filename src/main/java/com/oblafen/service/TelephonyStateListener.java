/*
 * Reacts to circuit-switched call changes and data connection changes from the platform by
 * adjusting the connected client's packet-switched calls. onCallStateChanged forwards non-idle
 * states to the notification handler and ends a ringing PS call. It then holds, unholds or hangs
 * up the foreground PS call, depending on whether the call carries video and the stack supports
 * video hold. autoUnholdOnCsEnd carries across callbacks whether this listener put an audio call
 * on hold. onDataConnectionStateChanged reports the network type to the client, or 0 when not
 * connected, and notifies the API controller when data becomes available.
 */
package com.oblafen.service;

import android.telephony.PhoneStateListener;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.config.AppSettings;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

public class TelephonyStateListener extends PhoneStateListener {
    private final IntentNotificationHandler callHandler;
    private final OblafenService service;
    /**
     * Set to true only when this listener holds an audio call at off-hook; reset at idle after the
     * unhold check, so a call held some other way is not resumed here.
     */
    private boolean autoUnholdOnCsEnd;

    TelephonyStateListener(IntentNotificationHandler callHandler, OblafenService service) {
        this.callHandler = callHandler;
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String str) {
        try {
            AppSettings config = this.service.getConfig();
            if (config.isNativePhone) {
                Log.logDebug(new Object[]{"ServicePhoneStateListener: is native phone, ignore"});
                return;
            }
            OblafenClientImpl client;
            // Any non-idle CS state is forwarded, but only while the service runs and the client
            // is connected; a failure in the handler is logged and the hold handling below still
            // runs.
            if (state != 0 && OblafenApiController.isServiceRunning() && OblafenController.isConnected()) {
                try {
                    this.callHandler.sendIncomingCsCall(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (OblafenController.isConnected()) {
                client = OblafenController.getClientImpl();
                TelephonyService telephonyService = (TelephonyService) client.getService("telephony");
                MMtelSession mmtelSession = telephonyService.getForegroundCall();
                MMtelSession mmtelSession2 = telephonyService.getRingingCall();
                Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: state=", Integer.valueOf(state), ", hasRingingCall=", Boolean.valueOf(mmtelSession2 != null), ", hasFgCall=", Boolean.valueOf(mmtelSession != null)});
                // Either ringing or off-hook on the CS side ends a ringing PS call.
                if (!(mmtelSession2 == null || state == 0)) {
                    Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: incoming CS while ongoing ringing HD call, end ringing HD call"});
                    telephonyService.hangUpCallWithId(mmtelSession2.getSessionId());
                }
                if (mmtelSession != null) {
                    String validSessionId = mmtelSession.getSessionId();
                    boolean isOnHold = telephonyService.isCallOnHold(validSessionId);
                    boolean isVideoCall = mmtelSession.getVideoMediaType() != 0;
                    boolean isSupportingVideoHold = isVideoHoldSupported();
                    Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: isOnHold=", Boolean.valueOf(isOnHold), ", isVideoCall=", Boolean.valueOf(isVideoCall), ", isSupportingVideoHold=", Boolean.valueOf(isSupportingVideoHold)});
                    // A video call the stack cannot hold is ended, with the speaker turned off, as
                    // soon as the CS side is not idle; at idle there is nothing left to restore.
                    if (isVideoCall && !isSupportingVideoHold) {
                        if (state != 0) {
                            Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: CS call ongoing, hang up video call"});
                            telephonyService.hangUpCallWithId(mmtelSession.getSessionId());
                            telephonyService.setSpeakerMode(false);
                        }
                    } else if (state == 0) {
                        Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: unhold PS call: autoUnholdWhenCSCallIsOver=", Boolean.valueOf(this.autoUnholdOnCsEnd)});
                        if (this.autoUnholdOnCsEnd && isOnHold) {
                            telephonyService.unholdCallWithId(validSessionId);
                        }
                    } else if (state == 2 && !isOnHold) {
                        Log.logDebug(new Object[]{"ServicePhoneStateListenerImpl: onCallStateChanged: hold PS call"});
                        telephonyService.holdCallWithId(validSessionId);
                        // A video call only gets here when video hold is supported; it leaves the
                        // flag false, so the call stays held after the CS call ends.
                        this.autoUnholdOnCsEnd = !isVideoCall;
                    }
                }
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        // Outside the try, so the flag is reset at idle even when the handling above threw.
        if (state == 0) {
            this.autoUnholdOnCsEnd = false;
        }
    }

    /**
     * True only when the stack name equals that one value; a missing client or config, or any
     * exception, gives false.
     */
    private boolean isVideoHoldSupported() {
        try {
            OblafenClientImpl client = OblafenController.getClientImpl();
            if (client != null) {
                AppSettings appSettings = client.getStackConfig();
                if (appSettings != null && "beammeto_summit".equals(appSettings.stackName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        Log.log("ServicePhoneStateListenerImpl: onDataConnectionStateChanged state=" + state + " type=" + networkType);
        try {
            OblafenClient client = OblafenController.getClientImpl();
            if (client != null) {
                // Any state other than connected is reported to the client as network type 0.
                if (state != 2) {
                    networkType = 0;
                }
                client.notifyConnectionChanged(networkType);
            }
            // The API controller is notified on the connected state even when no client exists
            // yet.
            if (state == 2) {
                OblafenApiController controller = OblafenApiController.getInstance();
                if (controller != null) {
                    controller.onDataConnectionAvailable();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
