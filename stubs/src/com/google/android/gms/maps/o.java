// Stand-in for the Google Maps API (Play services) initializer, under its short name: there is no
// map engine to load, so it only checks its argument.
package com.google.android.gms.maps;

import android.content.Context;

public final class o {
    private o() {
    }

    /** initialize */
    public static void a(Context context) {
        if (context == null) throw new NullPointerException("context");
    }
}
