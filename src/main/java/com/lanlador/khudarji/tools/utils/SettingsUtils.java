/*
 * Static screen helpers: an error toast, empty-field checks on EditTexts, Glide image loading and
 * opening the dialer, with no state kept.
 */
package com.lanlador.khudarji.tools.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanlador.khudarji.R;

public class SettingsUtils {

    public static void showInternetError(Activity activity, Throwable throwable) {
        // String.valueOf turns a null throwable into the text null instead of throwing.
        MyLog.debug("internet_error", String.valueOf(throwable));
        Toast.makeText(activity, activity.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks each empty field with the required-field error.
     */
    public static void setEditTextEmptyError(Activity activity, EditText... editTexts) {
        for (EditText editText : editTexts) {
            // trim makes a field of spaces count as empty; a filled field keeps any error it
            // already had.
            if (editText.getText().toString().trim().isEmpty())
                editText.setError(activity.getString(R.string.required_field));
        }
    }

    /**
     * True when none of the fields is empty.
     */
    public static boolean checkViewEmptyValue(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Returns false at the first empty field; with no fields passed it returns true.
            if (editText.getText().toString().trim().isEmpty())
                return false;
        }
        return true;
    }

    public static void loadImage(Activity activity, String url, ImageView imageView, Drawable placeholder) {
        Glide.with(activity).load(url).placeholder(placeholder).into(imageView);
    }

    public static void callMobile(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
