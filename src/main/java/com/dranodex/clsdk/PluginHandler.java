/*
 * Singleton whose map holds the trimmed properties from the assets file. loadParams fills it at
 * app start, getParams hands out that same live map rather than a copy, and onInit passes the game
 * activity on to CLSingleData.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.content.Context;

import com.dranodex.clsdk.plugin.CLSingleData;
import com.dranodex.clsdk.utils.LogUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the SDK settings read from the assets params file and hands the activity on to the SDKs.
 */
public class PluginHandler {
    static final String PARAMS_FILE = "cl_params.properties";
    public static boolean sIsDebug;

    private static final PluginHandler sInstance = new PluginHandler();
    private final Map<String, String> mParams = new HashMap<>();

    public static PluginHandler getInstance() {
        return sInstance;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Reads the params file once at app start.
     */
    void loadParams(Context context) {
        mParams.clear();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(PARAMS_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            // A missing or unreadable file is only logged, which leaves the map empty and sIsDebug
            // false.
            LogUtil.e("cannot read " + PARAMS_FILE + ": " + e);
        }
        for (String key : properties.stringPropertyNames()) {
            // Values are trimmed, so an is_debug of " true " with spaces still parses as true.
            mParams.put(key, properties.getProperty(key).trim());
        }
        // parseBoolean gives false for a missing key, so debug is on only when is_debug reads
        // true, in any letter case.
        sIsDebug = Boolean.parseBoolean(mParams.get("is_debug"));
    }

    public void onInit(Activity activity) {
        CLSingleData.getInstance().initOnActivity(activity);
    }
}
