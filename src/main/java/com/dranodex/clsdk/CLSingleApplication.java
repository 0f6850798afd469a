/*
 * Runs at app start in this order: loads the params from assets, gives RequestConfig the
 * application context that its buildParams needs, then hands the app to CLSingleData.
 */
package com.dranodex.clsdk;

import android.app.Application;

import com.dranodex.clsdk.http.RequestConfig;
import com.dranodex.clsdk.plugin.CLSingleData;

/**
 * Loads the params and starts the statistics SDKs when the app starts.
 */
public class CLSingleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PluginHandler.getInstance().loadParams(this);
        RequestConfig.getInstance().init(this);
        CLSingleData.getInstance().initOnApp(this);
    }
}
