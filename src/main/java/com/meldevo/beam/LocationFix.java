/*
 * Plain holder for a coordinate pair plus two failure flags, filled by PublishV2LocationTask.
 */
package com.meldevo.beam;

class LocationFix {
    public double latitude;
    public double longitude;
    public boolean noLocation;
    public boolean invalidSource;

    LocationFix() {
        // -1 means not set; readers test the flags before using these values.
        this.latitude = -1.0d;
        this.longitude = -1.0d;
    }
}
