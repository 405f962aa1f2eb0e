/*
 * Runs as a timer task that reverse-geocodes one coordinate pair to at most one address. It joins
 * that address's lines with commas and posts ShowAddressTask2 to the current activity's UI thread.
 * When nothing usable comes back, it posts HideAddressTask2 instead. Both posted tasks reach the
 * text view through this task's addressView field.
 */
package com.meldevo.beam;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.meldevo.portal.controllers.UIController;

import java.util.List;
import java.util.TimerTask;

class AddressLookupTask extends TimerTask {
    final TextView addressView;
    private final double latitude;
    private final double longitude;
    private final Geocoder geocoder;

    public AddressLookupTask(Geocoder geocoder, TextView addressView, double latitude, double longitude) {
        this.addressView = addressView;
        this.latitude = latitude;
        this.longitude = longitude;
        this.geocoder = geocoder;
    }

    @Override
    public void run() {
        List<Address> addresses = null;
        try {
            addresses = this.geocoder.getFromLocation(this.latitude, this.longitude, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // A lookup that throws leaves addresses null. A latitude or longitude of exactly 0.0
            // also hides the view, even when an address was found.
            if (addresses == null || addresses.size() <= 0 || this.latitude == 0.0d || this.longitude == 0.0d) {
                UIController.getCurrentActivity().runOnUiThread(new HideAddressTask2(this));
                return;
            }
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            // getMaxAddressLineIndex is the last valid index, hence <=. Lines "A" and "B" become
            // "A, B"; with no lines the text is empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(address.getAddressLine(i));
            }
            UIController.getCurrentActivity().runOnUiThread(new ShowAddressTask2(this, sb));
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }
}
