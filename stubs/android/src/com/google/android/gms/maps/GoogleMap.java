// Stand-in for Google Maps' GoogleMap (the map renderer is not available here): keeps the camera
// and the markers, and tells the camera-idle listener after each camera change; draws no tiles;
// not the real library.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    /** Told when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(0, 0), 2f);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable idleNotifier = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            OnCameraIdleListener l = idleListener;
            if (l != null) {
                l.onCameraIdle();
            }
        }
    };
    private CameraPosition camera;
    private OnCameraIdleListener idleListener;
    private boolean idlePending;

    GoogleMap(CameraPosition initialCamera) {
        this.camera = initialCamera != null ? initialCamera : DEFAULT_CAMERA;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the idle listener is told afterwards, on the main looper. */
    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * Moves the camera (the stand-in has no animation, so it lands at once); the idle listener is
     * told afterwards, on the main looper, as when a real animation ends.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        camera = update.target();
        if (!idlePending) {
            idlePending = true;
            handler.post(idleNotifier);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Called when the owning MapView is destroyed: pending idle calls are dropped. */
    void release() {
        handler.removeCallbacks(idleNotifier);
        idlePending = false;
        idleListener = null;
    }
}
