// Stand-in for Google Play services' FusedLocationProviderClient (fused location needs Play
// services on a device): answers from Android's LocationManager last known location (GPS, then
// network, then passive provider); requestLocationUpdates delivers that location once. Not the
// real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /** Deliveries not yet run, per callback, so removeLocationUpdates can cancel them. */
    private static final Map<LocationCallback, Pending> PENDING =
            Collections.synchronizedMap(new IdentityHashMap<LocationCallback, Pending>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        this.context = context;
    }

    /**
     * A task completed with the last known location (null when there is none), or failed with
     * the SecurityException when location permission is missing.
     */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            source.setResult(lastKnownLocation());
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * Registers {@code callback}; the last known location, if any, is delivered to it once on
     * {@code looper} (the calling thread's looper when null). The task fails with the
     * SecurityException when location permission is missing.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (request == null) {
            throw new NullPointerException("request must not be null");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final Location location;
        try {
            location = lastKnownLocation();
        } catch (SecurityException e) {
            source.setException(e);
            return source.getTask();
        }
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("looper is null and the calling thread has no looper");
            }
        }
        cancel(callback);
        if (location != null) {
            final Pending pending = new Pending(new Handler(looper));
            pending.runnable = new Runnable() {
                @Override
                public void run() {
                    if (PENDING.remove(callback) == pending) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                }
            };
            PENDING.put(callback, pending);
            pending.handler.post(pending.runnable);
        }
        source.setResult(null);
        return source.getTask();
    }

    /** Stops deliveries to {@code callback} that have not happened yet. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback != null) {
            cancel(callback);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private static void cancel(LocationCallback callback) {
        Pending old = PENDING.remove(callback);
        if (old != null) {
            old.handler.removeCallbacks(old.runnable);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException unknownProvider) {
                continue;
            }
            if (location != null) {
                return new Location(location);
            }
        }
        return null;
    }

    private static final class Pending {
        final Handler handler;
        Runnable runnable;

        Pending(Handler handler) {
            this.handler = handler;
        }
    }
}
