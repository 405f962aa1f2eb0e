/*
 * Reverse-geocodes a latitude and longitude with Android's Geocoder. It returns either the first
 * address line or all lines joined by the system line separator. Both public methods use one
 * helper, which asks for a single result. On a lookup error or an empty result, the helper shows a
 * long Toast, logs, and returns null.
 */
package com.meldevo.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressTool {
    private final static String TAG = AddressTool.class.getSimpleName();
	
    public static String getFirstLineAddress(final Context context, double latitude, double longitude) {
        final ArrayList<String> addressFragments = getAddressFragments(context,latitude, longitude);
        // Null when the lookup failed. It is also null when the found address has no lines,
        // because the helper then returns an empty list.
        return addressFragments != null && addressFragments.size() > 0 ? addressFragments.get(0) : null;
    }
    
    public static String getFullAddress(final Context context, double latitude, double longitude) {
        final ArrayList<String> addressFragments = getAddressFragments(context,latitude, longitude);
        // An address with lines "1 Main St" and "Springfield" comes back as those two lines
        // separated by the platform line separator. An empty fragment list gives an empty string.
        return addressFragments != null ? TextUtils.join(System.getProperty("line.separator"), addressFragments) : null;
    }

    static private ArrayList<String> getAddressFragments(final Context context, double latitude, double longitude)
    {
        ArrayList<String> addressFragments = null;
        // Any exception not caught below, for example from building the Geocoder or showing a
        // Toast, is printed and falls through to the last return.
        try{
            List<Address> addressList = null;
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            
            try {
            	// Only one result is requested, so only the best match's lines are used.
            	addressList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException ioe) {
                Toast.makeText(context, R.string.google_play_service_service_not_available, Toast.LENGTH_LONG).show();
                Log.log(TAG, "", ioe);
            } catch (IllegalArgumentException iae){
                Toast.makeText(context, R.string.google_play_service_invalid_lat_long_used, Toast.LENGTH_LONG).show();
                Log.log(TAG, ". Latitude = " + latitude + ", Longitude = " + longitude, iae);
            }
            // Handle case where no address was found
            if (addressList == null || addressList.size() == 0) {
                Toast.makeText(context, R.string.google_play_service_no_address_found, Toast.LENGTH_LONG).show();
                Log.log(TAG, "");
             return null;
            }else{
                 //Address found using the Geocoder.
            	 
                 Address address = addressList.get(0);
                 addressFragments = new ArrayList<String>();

                 // Fetch the address lines using getAddressLine.
                 for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                     addressFragments.add(address.getAddressLine(i));
                 }
                 Log.log(TAG, "handleMessage: Address found");
                 return addressFragments;
             }
            
        }catch (Exception e) {
        		e.printStackTrace();
        }
        // Lines read before a failure are still returned
        return addressFragments;
    }

}
