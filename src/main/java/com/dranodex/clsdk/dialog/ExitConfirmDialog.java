/*
 * Builds an AlertDialog from the chosen type's message, with one button that runs onExit; the
 * caller decides what leaving means.
 */
package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A notice that can only be answered by leaving the game.
 */
public final class ExitConfirmDialog {
    public enum ExitDialogType {
        CONFIRM("根据防沉迷规定，未成年人仅可在法定节假日 20:00-21:00 进行游戏，当前不在可游戏时间内。");

        final String message;

        ExitDialogType(String message) {
            this.message = message;
        }
    }

    public static void show(Activity activity, Runnable onExit, ExitDialogType type) {
        // setCancelable(false) blocks the back key and outside touches, so the button is the only
        // way to close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("防沉迷提示")
                .setMessage(type.message)
                .setCancelable(false)
                .setPositiveButton("退出游戏", (d, which) -> onExit.run())
                .show();
    }
}
