// Stand-in for the Google Maps API (Play services) initializer: there is no map engine to load, so
// it only checks its argument.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) throw new NullPointerException("context");
    }
}
