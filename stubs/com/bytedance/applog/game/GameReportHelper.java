package com.bytedance.applog.game;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the TouTiao (AppLog) SDK's game events, which no registry serves: logs every call
 * with its values under the tag "TouTiao" instead of sending it.
 */
public class GameReportHelper {
    private static void log(String call, Object... values) {
        Log.i("TouTiao", call + " " + Arrays.toString(values));
    }

    public static void onEventLogin(String method, boolean success) {
        log("onEventLogin", method, success);
    }

    public static void onEventRegister(String method, boolean success) {
        log("onEventRegister", method, success);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean virtualCurrency,
                                       String currency, String currencyName, boolean success, int amount) {
        log("onEventCheckOut", type, name, id, num, virtualCurrency, currency, currencyName, success, amount);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        log("onEventPurchase", type, name, id, num, channel, currency, success, amount);
    }
}
