/*
 * Events are only logged; the real GameReportHelper reports them through AppLog as game events.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/**
 * Stand-in for the TouTiao (AppLog) SDK's game events, which no registry serves: logs every call
 * with its values under the tag "TouTiao" instead of sending it.
 */
public class GameReportHelper {
    public static void onEventLogin(String method, boolean success) {
        AppLog.log("onEventLogin", method, success);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.log("onEventRegister", method, success);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean virtualCurrency,
                                       String currency, String currencyName, boolean success, int amount) {
        AppLog.log("onEventCheckOut", type, name, id, num, virtualCurrency, currency, currencyName, success, amount);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.log("onEventPurchase", type, name, id, num, channel, currency, success, amount);
    }
}
