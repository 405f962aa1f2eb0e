/*
 * Click listener for the call icon of a recent-call row, which resumes or places a call to the
 * row's remote URI. The constructor fixes the URI and video flag. onClick hands the flag to
 * placeCall, which picks a path from the current activity, call permission, connection state, the
 * CS-call preference and service capabilities. It then launches a call screen or shows an info
 * dialog. CallAlreadyActiveException and PortalErrorException are handled inside placeCall instead
 * of reaching the click handler.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.DiscoveryCallCapActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.CallAlreadyActiveException;

class RecentCallAdapter$OnCallClickListener
        implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
        placeCall(videoCall, dialUri);
    }

    public void placeCall(boolean videoCall, String dialuri) {
        // Can be null; the branch for a call already on this device does not check it, while
        // placing a new call requires it.
        Activity activity = UIController.getCurrentActivity();
        try {
            Log.log("RecentCallAdapter: placeCall: dialUri=", dialUri);
            // A URI with a call already on this device reopens that call's screen rather than
            // dialing again.
            if (TimeFormatter.isCallOnThisDevice(activity, dialUri)) {
                if (videoCall) {
                    VideoCallActivity.showAndResume((Context) activity, dialUri, 1);
                } else {
                    DialerInCallActivity.launchCall(activity);
                }
            } else if (dialUri != null && dialUri.length() != 0 && activity != null) {

                // If either of these throws one of the caught exception types, nothing is launched
                // and the matching catch block below handles it.
                VoiceCallHandler.getInstance().checkCanMakeCall(dialUri);
                OblafenController.requireConnected();
                // The CS-call preference takes precedence over both the video and the HD voice
                // paths.
                if (BeamApp.getInstance().preferCsCall) {
                    TimeFormatter.placeWiFiOrCSCall(activity, dialUri);
                } else if (videoCall) {

                    if (TimeFormatter.isVideoCallEnabled()) {
                        if (OblafenController.getInstance().hasServiceCap(24576)) {
                            TimeFormatter.startVideoCall((Context) UIController.getCurrentActivity(), dialUri, 1);
                        } else {
                            // A config value of exactly "2" selects the Wi-Fi specific error text;
                            // any other value, null included, selects the generic one.
                            if ("2".equals(OblafenController.getInstance().getConfig("TotalComms.enableVCoIP"))) {
                                UIController.showMessage(activity.getString(R.string.dialog_info), activity.getString(R.string.keypad_video_call_error_msg_wifi));
                            } else {
                                UIController.showMessage(activity.getString(R.string.dialog_info), activity.getString(R.string.keypad_video_call_error_msg_gen));
                            }
                        }
                    } else {
                        BeamDialog.showFeatureNotAvailableDialog(UIController.getCurrentActivity());
                    }
                } else if (TimeFormatter.isHDVoiceCallEnabled()) {
                    boolean capability = OblafenController.getInstance().hasServiceCap(36864);
                    boolean roaming = NetworkAccessHelper.readRoaming(activity);
                    // Roaming alone is enough to dial directly: with capability false and roaming
                    // true, the discovery step is skipped and DialerInCallActivity opens.
                    if (capability || roaming) {
                        if (PortalPreferences.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS") && !roaming)
                            DiscoveryCallCapActivity.start(UIController.getCurrentActivity(), new Uri(dialUri));
                        else
                            DialerInCallActivity.show(UIController.getCurrentActivity(), dialUri, 1);
                    } else {
                        TimeFormatter.placeCallWithWifiCheck((Context) activity, new Uri(dialUri));
                    }
                } else {
                    BeamDialog.showFeatureNotAvailableDialog(activity);
                }
            }
        } catch (CallAlreadyActiveException ex) {
            ex.printStackTrace();
            UIController.notifyResume();
        } catch (PortalErrorException ex) {
            // No dialog is shown when no activity is current.
            if (activity != null)
                BeamDialog.showServiceOfflineDialog(activity);
        }
    }

    private final String dialUri;
    private final boolean videoCall;

    public RecentCallAdapter$OnCallClickListener(String dialuri, boolean videocall) {
        dialUri = dialuri;
        videoCall = videocall;
    }
}
