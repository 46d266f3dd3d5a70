// Stand-in for Google Maps' MapView (the map renderer is not available here): an empty
// FrameLayout that owns one GoogleMap, hands it to getMapAsync callbacks on the main looper and
// keeps its camera across onSaveInstanceState/onCreate; draws no map; not the real library.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition initialCamera;
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        if (options != null) {
            initialCamera = options.getCamera();
        }
    }

    /** Restores the camera saved by {@link #onSaveInstanceState(Bundle)}, if the bundle has it. */
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        if (savedInstanceState != null) {
            double[] saved = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (saved != null && saved.length == 3) {
                CameraPosition restored = new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2]);
                if (map == null) {
                    initialCamera = restored;
                } else {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(restored));
                }
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.release();
        }
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        CameraPosition camera = map != null ? map.getCameraPosition()
                : (initialCamera != null ? initialCamera : GoogleMap.DEFAULT_CAMERA);
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * Hands this view's GoogleMap (always the same one) to {@code callback}, on the main looper
     * after this call returns, unless the view is destroyed first.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap(initialCamera);
                }
                callback.onMapReady(map);
            }
        });
    }
}
