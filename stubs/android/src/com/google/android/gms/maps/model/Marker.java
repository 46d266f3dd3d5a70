// Stand-in for Google Maps' Marker (the map renderer is not available here): a marker placed on a
// GoogleMap by addMarker; not the real library.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
