// Stand-in for the Google Maps API (Play services) map under its short name; GoogleMap holds the
// behaviour.
package com.google.android.gms.maps;

public final class c extends GoogleMap {
    c() {
    }
}
