/*
 * Apart from isAppOnForeground, which really queries ActivityManager for this process, calls only
 * log and report nothing.
 */
package com.reyun.game.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ReYun game SDK, which no registry serves: logs every call with its values
 * under the tag "ReYunGame" instead of sending it.
 */
public class Tracking {
    private static Context sContext;

    private static void log(String call, Object... values) {
        Log.i("ReYunGame", call + " " + Arrays.toString(values));
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sContext = context.getApplicationContext();
        log("initWithKeyAndChannelId", appKey, channelId);
    }

    public static void setNLoginWithAccountID(String accountId, int level, String serverId, String roleName,
                                              String gender, String age) {
        log("setNLoginWithAccountID", accountId, level, serverId, roleName, gender, age);
    }

    public static void setNRegisterWithAccountID(String accountId, String gender, String age, String accountType,
                                                 String serverId, String roleName) {
        log("setNRegisterWithAccountID", accountId, gender, age, accountType, serverId, roleName);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount,
                                  int virtualCoinAmount, String itemName, long itemAmount, int level) {
        log("setPayment", orderId, paymentType, currency, amount, virtualCoinAmount, itemName, itemAmount, level);
    }

    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice, int level) {
        log("setEconomy", itemName, itemAmount, itemTotalPrice, level);
    }

    public static void setEvent(String event) {
        log("setEvent", event);
    }

    public static void startHeartBeat(Context context) {
        log("startHeartBeat");
    }

    /**
     * Whether this app's own process is in the foreground.
     */
    public static boolean isAppOnForeground() {
        // sContext is null until initWithKeyAndChannelId has run, so init must come first.
        ActivityManager manager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static void exitSdk() {
        log("exitSdk");
    }
}
