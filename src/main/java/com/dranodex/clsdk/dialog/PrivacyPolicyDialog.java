/*
 * Shows POLICY in an AlertDialog and maps each way out to one callback: the positive button to
 * onAgree, the negative button to onRefuse and a cancel to onCancel.
 */
package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The privacy policy shown at first launch: agree, refuse, or cancel with the back key.
 */
public final class PrivacyPolicyDialog {
    static final String POLICY = "为统计游戏的下载、启动、登录和充值，本游戏使用的统计服务"
            + "（TrackingIO、热云、头条、友盟）会收集设备标识（Android ID、设备型号、系统版本）、"
            + "网络信息和游戏内事件。请阅读并同意隐私政策后开始游戏。";

    public static void show(Activity activity, Runnable onAgree, Runnable onCancel, Runnable onRefuse) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage(POLICY)
                .setPositiveButton("同意", (d, which) -> onAgree.run())
                .setNegativeButton("拒绝", (d, which) -> onRefuse.run())
                .setOnCancelListener(d -> onCancel.run())
                .create();
        // Outside touches are turned off but the dialog stays cancelable, so the back key is the
        // only path to onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
