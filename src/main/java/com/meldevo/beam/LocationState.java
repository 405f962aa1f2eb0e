/*
 * Holds a location's status flags, its coordinates (which start at -1) and its address.
 */
package com.meldevo.beam;

class LocationState {
    public boolean failed;
    public boolean pending;
    public double latitude = -1.0d;
    public double longitude = -1.0d;
    public String address;
}
