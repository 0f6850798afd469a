/*
 * Calls only log and keep no state, so setDebugMode changes nothing and nothing is reported over
 * the network.
 */
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the TrackingIO SDK, which no registry serves: logs every call with its values
 * under the tag "TrackingIO" instead of sending it.
 */
public class Tracking {
    private static void log(String call, Object... values) {
        Log.i("TrackingIO", call + " " + Arrays.toString(values));
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        log("initWithKeyAndChannelId", appKey, channelId);
    }

    public static void setDebugMode(boolean debug) {
        log("setDebugMode", debug);
    }

    public static void setAppDuration(long duration) {
        log("setAppDuration", duration);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        log("setLoginSuccessBusiness", accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        log("setRegisterWithAccountID", accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        log("setOrder", orderId, currency, amount);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount) {
        log("setPayment", orderId, paymentType, currency, amount);
    }

    public static void setEvent(String event) {
        log("setEvent", event);
    }

    public static void setAdClick(String platform, String adId) {
        log("setAdClick", platform, adId);
    }

    public static void setAdShow(String platform, String adId, String result) {
        log("setAdShow", platform, adId, result);
    }

    public static void exitSdk() {
        log("exitSdk");
    }
}
