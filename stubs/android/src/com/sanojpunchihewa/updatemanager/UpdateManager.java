// Stand-in for the "updatemanager" in-app update library (app-store updates): a plain stand-in
// that never finds an update; start() checks nothing remote and no listener is ever called. Not
// the real library.
package com.sanojpunchihewa.updatemanager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {

    /** Called with details of an available update; never called by this stand-in. */
    public interface UpdateInfoListener {
        void onReceiveVersionCode(int code);

        void onReceiveStalenessDays(int days);
    }

    /** Called with the progress of a flexible update download; never called by this stand-in. */
    public interface FlexibleUpdateDownloadListener {
        void onDownloadProgress(long bytesDownloaded, long totalBytes);
    }

    private final WeakReference<Activity> activity;
    private int mode;
    private boolean started;
    private final List<UpdateInfoListener> updateInfoListeners = new ArrayList<>();
    private final List<FlexibleUpdateDownloadListener> downloadListeners = new ArrayList<>();

    private UpdateManager(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Makes a manager for the given activity. */
    public static UpdateManager Builder(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        return new UpdateManager(activity);
    }

    /** Sets the update mode (0 flexible, 1 immediate); kept only. */
    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Starts the update check. The stand-in has no app store to ask, so no update is found and
     * nothing else happens.
     */
    public void start() {
        started = true;
    }

    public void addUpdateInfoListener(UpdateInfoListener listener) {
        if (listener != null) {
            updateInfoListeners.add(listener);
        }
    }

    public void addFlexibleUpdateDownloadListener(FlexibleUpdateDownloadListener listener) {
        if (listener != null) {
            downloadListeners.add(listener);
        }
    }
}
