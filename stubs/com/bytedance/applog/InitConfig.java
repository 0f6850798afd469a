/*
 * Setters only log; the real InitConfig keeps these values for init.
 */
package com.bytedance.applog;

/**
 * Stand-in for the TouTiao (AppLog) SDK's settings, which no registry serves: logs every call
 * with its values under the tag "TouTiao".
 */
public class InitConfig {
    public InitConfig(String aid, String channel) {
        AppLog.log("InitConfig", aid, channel);
    }

    public void setUriConfig(int uriConfig) {
        AppLog.log("setUriConfig", uriConfig);
    }

    public void setImeiEnable(boolean enable) {
        AppLog.log("setImeiEnable", enable);
    }

    public void setAutoTrackEnabled(boolean enable) {
        AppLog.log("setAutoTrackEnabled", enable);
    }

    public void setEnablePlay(boolean enable) {
        AppLog.log("setEnablePlay", enable);
    }
}
