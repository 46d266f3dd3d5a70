/*
 * Static helpers that build and show the app's dialogs: SweetAlert progress, message and yes/no
 * boxes, a full-screen custom dialog that the web-view dialog builds on, and a location-settings
 * prompt. Each method shows its dialog before it returns and keeps no state.
 */
package com.lanlador.khudarji.tools.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.interfaces.OnProcessDoneListener;

import java.util.Objects;

public class DialogUtils {

    /**
     * Shows the caller's progress dialog; the caller dismisses it.
     */
    public static void ShowLoadingSweetAlertDialog(Context context, SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.setTitleText(context.getString(R.string.loading));
        // Not cancelable, so the back key or an outside tap cannot hide it while work runs; only
        // the caller's dismiss closes it.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    public static void ShowSweetAlertDialog(Context context, int type, String message) {
        new SweetAlertDialog(context, type)
                .setContentText(message)
                .setConfirmText(context.getString(R.string.ok))
                .show();
    }

    /**
     * Full-screen dialog with the given layout, already shown.
     */
    public static Dialog setupCustomDialog(Activity activity, int layoutRes) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layoutRes);
        // getWindow can be null, and requireNonNull turns that into an immediate failure, so the
        // next line's call goes to a real window; the transparent background leaves only the
        // layout's own drawing visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        return dialog;
    }

    /**
     * The listener runs only when the user confirms.
     */
    public static void showConfirmDeleteDialog(Activity activity, String message, OnProcessDoneListener listener) {
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setContentText(message)
                .setConfirmText(activity.getString(R.string.yes))
                .setCancelText(activity.getString(R.string.no))
                .setConfirmClickListener(dialog -> {
                    // Dismissed before the listener runs, so whatever the listener shows next is
                    // not left under this dialog; no cancel listener is set, so No never reaches
                    // the listener.
                    dialog.dismiss();
                    listener.onSuccessListener();
                })
                .show();
    }

    public static void showWebViewDialog(Activity activity, String url) {
        Dialog dialog = setupCustomDialog(activity, R.layout.dialog_webview);
        View progress = dialog.findViewById(R.id.progress);
        dialog.findViewById(R.id.imv_close).setOnClickListener(view -> dialog.dismiss());
        WebView webView = dialog.findViewById(R.id.webview);
        // With a WebViewClient set, links the page follows load inside this view; after every
        // finished page the progress view is hidden, and nothing shows it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * Offers to open the location settings when the location provider is off.
     */
    public static void buildAlertMessageNoGps(Activity activity) {
        // Not cancelable, so the user must pick a button; Yes opens the system location settings
        // on top of this activity, and No only cancels the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.gps_disabled))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), (dialog, id) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(activity.getString(R.string.no), (dialog, id) -> dialog.cancel())
                .show();
    }
}
