/*
 * centerL and defL differ only in centring; both go through show, which builds the toast inside
 * runOnUiThread.
 */
package com.dranodex.clsdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Long toasts, shown on the UI thread whatever thread asks for them.
 */
public final class ToastUtil {
    public static void centerL(String msg, Activity activity) {
        show(msg, activity, true);
    }

    public static void defL(String msg, Activity activity) {
        show(msg, activity, false);
    }

    private static void show(String msg, Activity activity, boolean center) {
        // runOnUiThread runs the block at once when already on the UI thread, so a main-thread
        // caller's toast exists before the call returns.
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
