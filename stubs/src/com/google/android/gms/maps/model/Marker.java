// Stand-in for the Google Maps API (Play services) marker under its full name; the short name k
// holds the behaviour.
package com.google.android.gms.maps.model;

public final class Marker extends k {
    public Marker(Owner owner, MarkerOptions options) {
        super(owner, options);
    }
}
