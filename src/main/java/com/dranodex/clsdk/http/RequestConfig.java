/*
 * Singleton that resolves the server address from the cl_sdk_server param, falling back to
 * DEFAULT_SERVER. It also builds the base params every request carries: package name, version name
 * and Android ID.
 */
package com.dranodex.clsdk.http;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dranodex.clsdk.PluginHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK server's address and the params by which it knows the app.
 */
public final class RequestConfig {
    static final String DEFAULT_SERVER = "https://api.sdk.example";
    private static final RequestConfig sInstance = new RequestConfig();
    private Context context;

    public static RequestConfig getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so holding it for the process
        // does not pin an activity; buildParams needs init to have run first.
        this.context = context.getApplicationContext();
    }

    public String getServer() {
        // Read on every call, so a change to the params map, as tests make, applies to the next
        // request; an empty or missing value uses the default.
        String server = PluginHandler.getInstance().getParams().get("cl_sdk_server");
        return TextUtils.isEmpty(server) ? DEFAULT_SERVER : server;
    }

    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", context.getPackageName());
        try {
            // If the package lookup throws, version_name is left out and the other params are
            // still sent.
            params.put("version_name", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }
}
