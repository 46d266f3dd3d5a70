// Stand-in for Google Maps' CameraUpdate (the map renderer is not available here): a camera
// change made by CameraUpdateFactory and applied by GoogleMap; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** The camera after this update. */
    CameraPosition target() {
        return position;
    }
}
