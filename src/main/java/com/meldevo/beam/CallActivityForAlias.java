/*
 * Transparent, swipe-enabled activity that turns a dial intent for a phone number into an in-app
 * call and then finishes. onCreate reads the number and whether a video call is wanted. placeCall
 * runs from onStart when BeamApp reports the service ready, and from onNetworkChanged otherwise.
 * It formats the number as a SIP URI and starts a voice or video call, or opens the call
 * capability screen in a new task when the config disables the requested call type. Setup errors
 * finish the activity, and reported errors post a FinishActivityTask.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.Uri;

public class CallActivityForAlias extends OblafenActivity {
    private boolean isVideoCall;

    private String phoneNumber;

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.TRANSPARENT;
    }

    @Override
    public boolean supportsSwipe() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            isVideoCall = false;
            if (bundle != null) {
                // The app's own videocall extra wins; the system video extra is read only when
                // videocall is false or absent.
                isVideoCall = bundle.getBoolean("videocall", false);
                // Fall back to the system video extra if videocall=false
                if (!isVideoCall && bundle.containsKey("com.android.phone.extra.video")) {
                    isVideoCall = bundle.getBoolean("com.android.phone.extra.video", false);
                }
            }

            // For data such as tel:12345 this yields 12345; missing data throws, and the catch
            // below then calls finish().
            phoneNumber = intent.getData().getSchemeSpecificPart();
            Log.log("VoiceCallActivityForAlias: onCreate: intent below");
            Log.logIntent(intent);
            Log.log("VoiceCallActivityForAlias: onCreate: isVideoCall=", Boolean.valueOf(isVideoCall), ", phoneNumber=", phoneNumber);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the service is not ready yet, the call waits for onNetworkChanged.
        if (BeamApp.isServiceReady()) {
            placeCall();
        }
    }

    @Override
    public void onNetworkChanged() {
        Log.logDebug("ChatActivityForAlias: onServiceReady");
        placeCall();
    }

    /**
     * Check and place the outgoing call request to dialer
     */
    private void placeCall() {
        boolean needListOfCallCapabilities = false;
        try {
            String uri = ContactHelper.formatToSipUri(phoneNumber);
            Log.log("VoiceCallActivityForAlias phoneNumber=" + phoneNumber, ", uri=", uri);

            // show the call capability screen unless the requested call type is enabled
            if ((!isVideoCall && !BeamApp.getConfig().voiceCallEnabled) || (isVideoCall && !BeamApp.getConfig().videoCallEnabled)) {
                needListOfCallCapabilities = true;
            }

            if (needListOfCallCapabilities) {
                // The third argument is true for a voice request and false for a video one; the
                // flags start the screen in a new, separate task, since this activity finishes
                // right afterwards.
                Intent intent = DiscoveryCallCapActivity.createIntent(this, new Uri(uri), isVideoCall ? false : true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } else {
                if (isVideoCall) {
                    TimeFormatter.startVideoCall((Context) this, uri, 1);
                } else {
                    DialerInCallActivity.show(this, uri, 1);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The activity finishes whether the call started, the capability screen opened, or an
            // exception was printed.
            finish();
        }
    }

    @Override
    public void onErrorReported(int errorCode, String errorDescr) {
        // Finishing is posted to the handler rather than done inside the error callback itself.
        handler.post(new FinishActivityTask(this));
    }
}
