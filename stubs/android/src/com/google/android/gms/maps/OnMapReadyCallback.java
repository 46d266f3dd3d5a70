// Stand-in for Google Maps' OnMapReadyCallback (the map renderer is not available here): told
// when a MapView's GoogleMap can be used; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
