// Stand-in for Google Maps' MapsInitializer (the map renderer is not available here): nothing
// needs loading, so initialize only checks its argument; not the real library.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
    }
}
