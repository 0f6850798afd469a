/*
 * buy is passed on as a MobclickAgent custom "buy" event, sent with the context kept by init.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UMeng's game analytics, which no registry serves: logs every call under the tag
 * "UMGameAgent" and hands it on to the real MobclickAgent of com.umeng.umsdk:common.
 */
public class UMGameAgent {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        Log.i("UMGameAgent", "init");
    }

    public static void onProfileSignIn(String userId) {
        Log.i("UMGameAgent", "onProfileSignIn " + userId);
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void onResume(Context context) {
        Log.i("UMGameAgent", "onResume");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        Log.i("UMGameAgent", "onPause");
        MobclickAgent.onPause(context);
    }

    public static void buy(String item, int number, double price) {
        Log.i("UMGameAgent", "buy [" + item + ", " + number + ", " + price + "]");
        Map<String, Object> event = new HashMap<>();
        event.put("item", item);
        event.put("number", number);
        event.put("price", price);
        MobclickAgent.onEventObject(sContext, "buy", event);
    }
}
