/*
 * Process-wide singleton that holds three channel ids, which callers set and read with no checks.
 * It also runs a main-thread loop that ends the game once the current hour is no longer
 * HOLIDAY_HOUR; the loop needs only an activity to toast on and finish.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dranodex.clsdk.utils.TimeUtil;
import com.dranodex.clsdk.utils.ToastUtil;

/**
 * Channel ids from the params and the holiday play-time loop.
 */
public class CLSingleSdk {
    /**
     * Package-visible so tests can compare TimeUtil.getHour() with it; 20 keeps the game alive
     * from 20:00 to 20:59.
     */
    static final int HOLIDAY_HOUR = 20;
    private static final long CHECK_INTERVAL = 60_000L;

    private static final CLSingleSdk sInstance = new CLSingleSdk();
    private String mTapClientId;
    private String mHykbGameId;
    private String m4399GameKey;

    public static CLSingleSdk getInstance() {
        return sInstance;
    }

    public String getTapClientId() {
        return mTapClientId;
    }

    public void setTapClientId(String tapClientId) {
        mTapClientId = tapClientId;
    }

    public String getHykbGameId() {
        return mHykbGameId;
    }

    public void setHykbGameId(String hykbGameId) {
        mHykbGameId = hykbGameId;
    }

    public String getM4399GameKey() {
        return m4399GameKey;
    }

    public void setM4399GameKey(String m4399GameKey) {
        this.m4399GameKey = m4399GameKey;
    }

    /**
     * Minors may play only in the holiday hour: checks the hour once a minute and, when the hour
     * is over, tells the player and ends the game.
     */
    public void startLoopToGetTime(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first check runs one minute after the call. A call at 20:30 rechecks every
                // minute until the first check at 21:00 or later ends the game, and a call outside
                // the hour ends it at the first check.
                if (TimeUtil.getHour() == HOLIDAY_HOUR) {
                    handler.postDelayed(this, CHECK_INTERVAL);
                    return;
                }
                ToastUtil.centerL("今日游戏时间已结束，游戏即将退出", activity);
                activity.finish();
                // The 3.5 s delay matches a long toast's duration, so the message can be read
                // before the process exits.
                handler.postDelayed(() -> System.exit(0), 3500L);
            }
        }, CHECK_INTERVAL);
    }
}
