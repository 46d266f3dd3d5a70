/*
 * Passes tag and message straight to Android's debug log.
 */
package com.lanlador.khudarji.tools.utils;

import android.util.Log;

public class MyLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
