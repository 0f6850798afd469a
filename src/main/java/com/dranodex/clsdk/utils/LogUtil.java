/*
 * Writes info, warning and error lines to the Android log, all under the single tag CLSDK so they
 * can be filtered together.
 */
package com.dranodex.clsdk.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "CLSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
