// Stand-in for the Google Maps API (Play services) initializer.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        o.a(context);
    }
}
