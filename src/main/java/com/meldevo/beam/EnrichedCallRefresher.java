/*
 * Because run performs a database lookup and a blocking geocoder call, every view change is
 * wrapped in a small runnable posted to the activity's handler. A missing record posts one task
 * that hides all info views. Otherwise subject, location, importance and image each get their own
 * post, in that order. The image comes from the loader's quick lookup when it returns a bitmap,
 * and otherwise loads asynchronously through ImageLoadCallback.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oblafen.history.EnrichedCallTable;

/**
 * Reads the stored call info for the session and posts each view update to the activity handler.
 */
class EnrichedCallRefresher implements Runnable {

    final EnrichedCallIncomingActivity activity;

    EnrichedCallRefresher(EnrichedCallIncomingActivity activity) {
        this.activity=activity;
    }


    @Override
    public void run() {
        try {

            // With no session nothing is posted, and the views keep their current state.
            if (activity.session != null) {
                final EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCallObject = EnrichedCallTable.EnrichedCallInfo.getBySessionId(activity,  activity.session.getSessionId());
                Log.log(EnrichedCallIncomingActivity.TAG, " refreshEnrichedCallInfo: enrichedCallObject = ", enrichedCallObject);

                if (enrichedCallObject == null) {
                    activity.handler.post(new HideInfoViewsTask(this));
                } else {

                    final String subjectValue = enrichedCallObject.subject;
                    activity.handler.post(new ShowSubjectTask(this,subjectValue));

                    final String addressValue = enrichedCallObject.location;
                    if(!TextUtils.isEmpty(addressValue)){
                        // The location must be "latitude,longitude", for example "48.85,2.35"
                        // gives 48.85 and 2.35. A value without a comma, or with bad numbers,
                        // throws here, outside the inner try, so the outer catch skips the
                        // importance and image posts.
                        String[] latlong =  addressValue.split(",");
                        double latitude = Double.parseDouble(latlong[0]);
                        double longitude = Double.parseDouble(latlong[1]);

                        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

                        List<Address> addresses;

                        try {
                            addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            // An empty or null result, like any geocoder failure below, posts only
                            // the loading-hide step, so no address text is shown.
                            if(addresses != null && !addresses.isEmpty()) {
                                Address address = addresses.get(0);
                                ArrayList<String> addressFragments = new ArrayList<String>();

                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    addressFragments.add(address.getAddressLine(i));
                                }
                                activity.handler.post(new ShowLocationRunnable(this, TextUtils.join(System.getProperty("line.separator"), addressFragments)));
                            }else{
                                activity.handler.post(new HideLoadingRunnable(this));
                            }

                        } catch (Throwable eThr) {
                            eThr.printStackTrace();
                            activity.handler.post(new HideLoadingRunnable(this));
                        }
                    } else {
                        // An empty location hides the banner instead of trying to geocode.
                        activity.handler.post(new HideBannerRunnable(this));
                    }

                    activity.handler.post(new ShowImportanceRunnable(this,enrichedCallObject));

                    final String filePathValue = enrichedCallObject.filePath;
                    if (!TextUtils.isEmpty(filePathValue)) {
                        // A non-null quick result is shown at once; null falls back to an
                        // asynchronous load whose callback delivers the image later.
                        final Bitmap bitmap = activity.imageLoader.getQuickBitmap(filePathValue);
                        if (bitmap != null) {
                            activity.handler.post(new ShowBitmapRunnable(this,bitmap));
                        } else {
                            activity.imageLoader.getBitmap(filePathValue, new ImageLoadCallback(this));
                        }
                    } else {
                        activity.handler.post(new HideImageRunnable(this));
                    }

                    Log.log(EnrichedCallIncomingActivity.TAG, " refreshEnrichedCallInfo: subjectValue = ", subjectValue, ", addressValue = ", addressValue, ", filePathValue = ", filePathValue);
                }
            }
        } catch (Throwable throwable) {
            // A failure stops the remaining posts, but runnables already posted still run.
            throwable.printStackTrace();
        }
    }
}
