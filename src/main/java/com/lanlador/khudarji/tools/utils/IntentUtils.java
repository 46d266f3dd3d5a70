package com.lanlador.khudarji.tools.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Opens a WhatsApp chat with the number; spaces and "+" are dropped from it.
     */
    public static void openWhatsappIntent(Activity activity, String phone) {
        String number = phone.replaceAll("[^0-9]", "");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number)));
    }
}
