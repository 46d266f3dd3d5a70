// Stand-in for Google Play services' LocationCallback (fused location needs Play services on a
// device): receives locations from FusedLocationProviderClient; not the real library.
package com.google.android.gms.location;

public class LocationCallback {

    public LocationCallback() {
    }

    /** Called on the looper given to requestLocationUpdates with new locations. */
    public void onLocationResult(LocationResult result) {
    }
}
