/*
 * Background handler for the enriched call profile editor, running on the looper given to it, that
 * does the slow work and then signals the UI or map handler. It reads and writes the activity's
 * shared extras bundle (subject, priority, image, location) and markerOptions, which the UI
 * handler's message 3 then draws. Message 1 sends the call info and asks the UI to place the call.
 * Message 2 loads the stored profile of the local user, and 3 geocodes the last known location.
 * Message 4 clears the location, 5 picks between 3 and 4 on the map handler, and 6 sets or removes
 * the priority.
 */
package com.meldevo.beam;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.callsharing.CallSharingService;
import oblafen.history.EnrichedCallTable;

final class EditProfileWorkerHandler extends Handler {

    final EnrichedCallEditProfileActivity activity;

    public EditProfileWorkerHandler(EnrichedCallEditProfileActivity activity, Looper looper) {
        super(looper);
        this.activity=activity;
    }


    @Override
    public void handleMessage(Message msg) {
        Log.log(EnrichedCallEditProfileActivity.TAG, " handleMessage: msg.what = ", msg.what);
        switch (msg.what) {
            case 1: { // make enriched call


                // The subject is read from the edit field when the call is sent; an empty field
                // leaves any subject already in extras untouched rather than clearing it.
                final String changedSubject = activity.subjectEdit.getText().toString();


                if (!TextUtils.isEmpty(changedSubject)) {
                    activity.extras.putString("subject", changedSubject);
                }


                // Any failure here, including a missing service or a failed cast, is printed and
                // ignored, so the call below is still placed, just without the sent info.
                try {
                    final CallSharingService callSharingService = (CallSharingService) OblafenController.getInstance().getService("callplus");
                    callSharingService.sendCallInfo(activity.phone, activity.extras);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // UI message 2 places the call and finishes the activity.
                activity.uiHandler.sendEmptyMessage(2);
            }
            break;
            case 2: { // load enriched call info
                // The stored profile is looked up by the username part of the local user's URI.
                final String localUserUri = OblafenController.getInstance().getLocalUserUri();
                final Uri uri = new oblafen.Uri(localUserUri);
                final String username = uri.getUsername();

                final long enrichedCallObjectId = EnrichedCallTable.EnrichedCallInfo.getIdByUsername(activity.getContentResolver(), username);
                final EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCallObject = EnrichedCallTable.EnrichedCallInfo.getById(activity, enrichedCallObjectId);
                // Message 3 goes to the map handler before any profile field is copied, whether or
                // not a profile exists.
                activity.mapHandler.sendEmptyMessage(3);
                if (enrichedCallObject != null) {
                    if (!TextUtils.isEmpty(enrichedCallObject.subject)) {
                        activity.extras.putString("subject", enrichedCallObject.subject);
                    }
                    Log.log(EnrichedCallEditProfileActivity.TAG, " handleMessage: enrichedCallObject.priority = ", enrichedCallObject.priority, " enrichedCallObject.priority != null : ", enrichedCallObject.priority);
                    // When a profile exists its priority is always copied, even 0, unlike subject
                    // and image, which are copied only when non-empty.
                    activity.extras.putInt("priority", enrichedCallObject.priority);

                    final String filePath = enrichedCallObject.filePath;
                    if (!TextUtils.isEmpty(filePath)) {
                        activity.extras.putString("image", filePath);
                        // The activity itself is the loader callback, so the avatar comes back
                        // through the activity and not through this handler.
                        activity.imageLoader.getBitmap(filePath, activity);
                    }
                }
                // Sent even when no profile was found, so the UI always refreshes the map, subject
                // and priority from extras.
                activity.uiHandler.sendEmptyMessage(3);
            }
            break;

            case 3: { // retrieve address
                final LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // Either provider being enabled is enough to continue. The last known location is
                // read from the network provider when it is enabled, otherwise from GPS.
                if (networkEnabled || gpsEnabled) {
                    try {
                        Location loc = lm.getLastKnownLocation(networkEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);

                        // With no last known fix the step ends with no toast and no UI update.
                        if (loc != null) {
                            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                            List<Address> addresses = null;
                            try {
                                // Only one result is asked for; an I/O failure or invalid
                                // coordinates shows a toast and leaves addresses null, so the
                                // no-address toast below also appears.
                                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                            } catch (final IOException e) {
                                Toast.makeText(activity, R.string.google_play_service_service_not_available, Toast.LENGTH_LONG).show();
                                Log.log(EnrichedCallEditProfileActivity.TAG, "", e);
                            } catch (final IllegalArgumentException e) {
                                Toast.makeText(activity, R.string.google_play_service_invalid_lat_long_used, Toast.LENGTH_LONG).show();
                                Log.log(EnrichedCallEditProfileActivity.TAG, ". Latitude = " + loc.getLatitude() + ", Longitude = " + loc.getLongitude(), e);
                            }
                            if (addresses != null && addresses.size() != 0) {
                                Address address = addresses.get(0);
                                final List<String> addressFragments = new ArrayList<String>();
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    addressFragments.add(address.getAddressLine(i));
                                }
                                Log.log(EnrichedCallEditProfileActivity.TAG, "handleMessage: WORKER_HANDLER_RETRIEVE_ADDRESS: Address found");

                                final String msgValue = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                                activity.markerOptions.position(new LatLng(loc.getLatitude(), loc.getLongitude()));
                                activity.markerOptions.title(msgValue);
                                activity.markerOptions.snippet(msgValue);
                                // The location is kept as decimal text "latitude,longitude", for
                                // example 48.85 and 2.35 become "48.85,2.35".
                                activity.extras.putString("location", loc.getLatitude() + "," + loc.getLongitude());

                                activity.uiHandler.sendEmptyMessage(3);
                            } else {
                                Toast.makeText(activity, R.string.google_play_service_no_address_found, Toast.LENGTH_LONG).show();
                                Log.log(EnrichedCallEditProfileActivity.TAG, "");
                            }
                        }
                    } catch (final Exception e) {
                        // Anything else thrown in this step, such as a SecurityException from the
                        // location manager, is printed and swallowed without informing the user.
                        e.printStackTrace();
                    }
                }
            }
            break;

            case 4: { // erase address
                // A null position makes UI message 3 hide the map; the snippet keeps its old text.
                activity.markerOptions.position(null);
                activity.markerOptions.title(null);
                activity.extras.remove("location");
                activity.uiHandler.sendEmptyMessage(3);
            }
            break;


            case 5: { // toggle map
                // A stored location means the action clears it (map message 4); no location means
                // it retrieves one (map message 3).
                if (activity.extras.containsKey("location")) {
                    activity.mapHandler.sendEmptyMessage(4);
                } else {
                    activity.mapHandler.sendEmptyMessage(3);
                }
            }
            break;

            case 6:
                Log.log(EnrichedCallEditProfileActivity.TAG, " handleMessage: WORKER_HANDLER_UPDATE_PRIORITY msg.obj = ", msg.obj);
                // A null obj removes the priority; otherwise obj must be an Integer, since it is
                // cast and unboxed.
                if (msg.obj == null) {
                    activity.extras.remove("priority");
                } else {
                    activity.extras.putInt("priority", (Integer) msg.obj);
                }

                break;
        }
    }
}
