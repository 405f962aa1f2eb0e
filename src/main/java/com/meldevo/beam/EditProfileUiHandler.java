/*
 * Message handler for the enriched call profile editor that applies to the views what other code
 * has put into the activity's shared fields. Message 1 shows or hides the avatar from the
 * activity's bitmap. Message 2 places the call, either enriched or circuit-switched, and then
 * finishes the activity. Message 3 redraws the map marker and restores the subject and priority
 * from the extras bundle. The worker handler writes extras and markerOptions before it sends 2 or
 * 3 here, so these messages read whatever state is current when they run.
 */
package com.meldevo.beam;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import oblafen.mmtel.CallAlreadyActiveException;

final class EditProfileUiHandler extends Handler {

    final EnrichedCallEditProfileActivity activity;

    /**
     * No looper is passed, so messages are handled on the looper of the thread that constructs
     * this handler.
     */
    EditProfileUiHandler(EnrichedCallEditProfileActivity activity) {
        this.activity=activity;
    }


    @Override
    public void handleMessage(Message msg) {
        Log.log(EnrichedCallEditProfileActivity.TAG," handleMessage: msg.what = ", msg.what);

        switch (msg.what) {
            case 1: { // update avatar
                // A null bitmap counts as no avatar: the erase button and the value view are
                // hidden, and the label is shown instead.
                if (activity.avatarBitmap != null) {
                    final ImageView imageView = (ImageView) activity.avatarArea.findViewById(R.id.avatar);
                    imageView.setImageBitmap(activity.avatarBitmap);
                    activity.eraseAvatarButton.setVisibility(View.VISIBLE);
                    activity.avatarArea.findViewById(R.id.avatar_value).setVisibility(View.VISIBLE);
                    activity.avatarArea.findViewById(R.id.avatar_label).setVisibility(View.GONE);
                } else {
                    activity.eraseAvatarButton.setVisibility(View.GONE);
                    activity.avatarArea.findViewById(R.id.avatar_value).setVisibility(View.GONE);
                    activity.avatarArea.findViewById(R.id.avatar_label).setVisibility(View.VISIBLE);
                }
            }
            break;


            case 2: { // make enriched call
                try {
                    final String uri = OblafenController.getOblafenClient().formatUriFromPhoneNumber(activity.phone);
                    // An enriched call is opened only when there is no native intent URI and the
                    // network mode is not circuit-switched; otherwise the plain phone number goes
                    // through the telecom call path, and the formatted URI is unused.
                    if (activity.nativeIntentUri == null && activity.mode != NetworkMode.MODE_CS) {
                        Log.log(EnrichedCallEditProfileActivity.TAG, "handleMessage: UI_HANDLER_MAKE_ENRICHED_CALL: uri = ", uri);
                        DialerInCallActivity.show(activity, uri, 1);
                    } else {
                        Log.log(EnrichedCallEditProfileActivity.TAG, "handleMessage: UI_HANDLER_MAKE_ENRICHED_CALL: nativeIntentUri = ", activity.nativeIntentUri, ", mPhone=", activity.phone);
                        TimeFormatter.placeCsCallViaTelecom((Context) activity, activity.phone);
                    }
                } catch (CallAlreadyActiveException e) {
                    // When a call is already active, the trace is printed and the UI controller is
                    // told to resume instead of opening a call screen.
                    e.printStackTrace();
                    UIController.notifyResume();
                } catch (PortalErrorException e) {
                    // Open the service offline dialog
                    BeamDialog.showServiceOfflineDialog(activity);
                }
                // Reached after success and after either caught exception, so the editor closes in
                // all of these cases.
                activity.finish();
            }
            break;

            case 3: { // update map
                // The location button shows the delete icon while a location is stored in extras,
                // and the map icon otherwise.
                final int resource = (activity.extras.containsKey("location") ? R.drawable.precall_delete_sel : R.drawable.ic_action_map);
                // A missing marker, or one whose position was cleared by the worker's erase step,
                // hides the map and shows the location label. Otherwise the map gets this single
                // marker, and the camera is centred on it at zoom 10.
                if (activity.markerOptions == null || activity.markerOptions.getPosition() == null) {
                    activity.map.clear();
                    activity.findViewById(R.id.map_contenair).setVisibility(View.GONE);
                    activity.findViewById(R.id.location_label).setVisibility(View.VISIBLE);
                } else {
                    activity.map.clear();
                    activity.map.addMarker(activity.markerOptions);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(activity.markerOptions.getPosition(), 10.0f);
                    activity.map.moveCamera(update);
                    activity.findViewById(R.id.map_contenair).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.location_label).setVisibility(View.GONE);
                }
                activity.locationButton.setImageResource(resource);

                if (activity.extras.containsKey("subject")) {
                    final String subject = activity.extras.getString("subject");
                    activity.subjectEdit.setText(subject);
                    // The cursor is placed after the last character of the restored subject.
                    activity.subjectEdit.setSelection(subject.length());
                }
                // getInt returns 0 for a missing key, so this logs 0 when no priority is stored,
                // which matches the fallback below.
                Log.log(EnrichedCallEditProfileActivity.TAG, " handleMessage: mEnrichedCallInfoBundle.priority = ", activity.extras.getInt("priority"));
                if (activity.extras.containsKey("priority")) {
                    final int priority = activity.extras.getInt("priority");
                    activity.setPriority(priority);
                } else {
                    activity.setPriority(0);

                }

            }
            break;
        }
    }
}
