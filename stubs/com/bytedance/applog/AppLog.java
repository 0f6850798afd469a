/*
 * Calls only log; init drops the context and config the real AppLog starts from.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TouTiao (AppLog) SDK, which no registry serves: logs every call with its
 * values under the tag "TouTiao" instead of sending it.
 */
public class AppLog {
    public static void log(String call, Object... values) {
        Log.i("TouTiao", call + " " + java.util.Arrays.toString(values));
    }

    public static void setEncryptAndCompress(boolean enable) {
        log("setEncryptAndCompress", enable);
    }

    public static void init(Context context, InitConfig config) {
        log("init");
    }

    public static void onEventV3(String event) {
        log("onEventV3", event);
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }
}
