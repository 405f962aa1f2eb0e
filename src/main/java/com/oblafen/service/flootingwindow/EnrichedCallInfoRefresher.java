/*
 * Loads the enriched data stored for an incoming call and fills the incoming window with it. The
 * subject, priority and photo results are posted to the window's handler as separate runnables.
 * Each of these sets the window's initialized flag when it shows something. The location text is
 * set within run itself. A FallbackWindowStarter posted 500 ms later hides the window if nothing
 * set the flag.
 */
package com.oblafen.service.flootingwindow;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.View;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.history.EnrichedCallTable;

class EnrichedCallInfoRefresher implements Runnable
{
    final FloatingIncomingEnrichedWindow window;

    EnrichedCallInfoRefresher(FloatingIncomingEnrichedWindow window)
    {
        this.window = window;
    }

    /**
     * Does nothing when the window has no contactInfo; that path posts no fallback, so the window
     * isn't hidden from here.
     */
    public void run()
    {
        // Any exception below is printed and nothing after it runs, but the catch still posts the
        // 500 ms check.
        try
        {
            if (this.window.contactInfo != null)
            {
                // The lookup key is the username part of the SIP URI built from the window's phone
                // number.
                Uri sipUri = new Uri(ContactHelper.formatToSipUri(this.window.phoneNumber));
                EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject callObject = EnrichedCallTable.EnrichedCallInfo.getEnrichedCallObject(this.window, sipUri.getUsername());
                Log.log("FloatingIncomingEnrichedWindow", " refreshEnrichedCallInfo: enrichedCallObject = ", callObject);
                // A null call object ends run here, before any update has been posted.
                final String subjectValue = callObject.subject;
                this.window.handler.post(new SubjectUpdater(this, subjectValue));

                String addressValue = callObject.location;
                if (!TextUtils.isEmpty(addressValue))
                {
                    // The address is stored as "latitude,longitude"
                    String[] latLng = addressValue.split(",");
                    // Text without a comma, or parts that aren't numbers, throws before the inner
                    // try. That skips the priority and photo updates as well.
                    String latitude = latLng[0];
                    String longitude = latLng[1];
                    double lat = Double.parseDouble(latitude);
                    double lng = Double.parseDouble(longitude);
                    Geocoder geocoder = new Geocoder(this.window, Locale.getDefault());
                    try
                    {
                        // Asks for at most one result; a null or empty list leaves the location
                        // area as it was.
                        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                        if ((addresses != null) && (!addresses.isEmpty()))
                        {
                            Address address = addresses.get(0);
                            ArrayList addressLines = new ArrayList();
                            int j = 0;
                            while (true)
                            {
                                if (j > address.getMaxAddressLineIndex())
                                {
                                    String addressText = TextUtils.join(System.getProperty("line.separator"), addressLines);
                                    this.window.locationText.setText(addressText);
                                    this.window.locationArea.setVisibility(View.VISIBLE);
                                    this.window.initialized = true;
                                    break;
                                }
                                addressLines.add(address.getAddressLine(j));
                                j++;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // A geocoding failure is printed and only skips the location; the priority
                        // and photo steps still run.
                        t.printStackTrace();
                    }
                }
                this.window.handler.post(new PriorityUpdater(this, callObject));

                String filePathValue = callObject.filePath;
                Log.log("FloatingIncomingEnrichedWindow", " refreshEnrichedCallInfo: filePathValue = ", filePathValue);
                if (!TextUtils.isEmpty(filePathValue))
                {
                    // A bitmap from getQuickBitmap is posted at once. Otherwise the loader fetches
                    // it and PhotoLoadCallback reports back, possibly after the 500 ms check has
                    // already run.
                    Bitmap bitmap = this.window.avatarLoader.getQuickBitmap(filePathValue);
                    if (bitmap != null)
                        this.window.handler.post(new PhotoUpdater(this, bitmap));
                    else
                        this.window.avatarLoader.getBitmap(filePathValue, new PhotoLoadCallback(this));
                }
                else
                {
                    this.window.handler.post(new PhotoHider(this));
                }
                // Closes the window if no enriched content was shown
                this.window.handler.postDelayed(new FallbackWindowStarter(this), 500L);
                Log.log(new Object[] { "FloatingIncomingEnrichedWindow", " refreshEnrichedCallInfo: subjectValue = ", subjectValue, ", addressValue = ", addressValue, ", filePathValue = ", filePathValue });
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            this.window.handler.postDelayed(new FallbackWindowStarter(this), 500L);
        }
    }
}
