/*
 * Timer job that looks up one address for a coordinate pair with Geocoder, away from the UI
 * thread, and posts the result to the current activity's UI thread. The found address lines are
 * joined with ", " and shown in the address view. No result, a failed lookup or a zero latitude or
 * longitude hides the view.
 */
package com.meldevo.beam;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.meldevo.portal.controllers.UIController;

import java.util.List;
import java.util.TimerTask;

class ReverseGeocodeTask extends TimerTask {
    final TextView addressView;
    private final Geocoder geocoder;
    private final double latitude;
    private final double longitude;

    public ReverseGeocodeTask(Geocoder geocoder, TextView addressView, double latitude, double longitude) {
        this.addressView = addressView;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geocoder = geocoder;
    }

    @Override
    public void run() {
        List<Address> fromLocation;
        try {
            // Geocoder may throw, e.g. an IOException when no lookup is possible; the failure
            // becomes a null result, which hides the view.
            fromLocation = this.geocoder.getFromLocation(this.latitude, this.longitude, 1);
        } catch (Throwable t) {
            t.printStackTrace();
            fromLocation = null;
        }
        try {
            if (fromLocation == null || fromLocation.size() <= 0 || this.latitude == 0.0d || this.longitude == 0.0d) {
                UIController.getCurrentActivity().runOnUiThread(new HideAddressTask(this));
                return;
            }
            Address address = fromLocation.get(0);
            StringBuilder text = new StringBuilder();
            // Lines run from 0 to getMaxAddressLineIndex inclusive; e.g. "Main St 1" and "Berlin"
            // give "Main St 1, Berlin", and a max index of -1 gives empty text.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (text.length() != 0) {
                    text.append(", ");
                }
                text.append(address.getAddressLine(i));
            }
            UIController.getCurrentActivity().runOnUiThread(new ShowAddressTask(this, text));
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
    }
}
