/*
 * A host creates one per start, calls start(), and forwards its onRequestPermissionsResult to
 * handlePermissionResult. onReady then runs either at once, when every permission in PERMISSIONS
 * is already granted, or after the player answers.
 */
package com.dranodex.clsdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the statistics SDKs use before the game starts; the game starts
 * whatever the answer.
 */
public class StartupPermissionManager {
    static final int REQUEST_CODE = 0x434c;
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private final Activity activity;
    private final Runnable onReady;

    private StartupPermissionManager(Activity activity, Runnable onReady) {
        this.activity = activity;
        this.onReady = onReady;
    }

    public static StartupPermissionManager create(Activity activity, Runnable onReady) {
        return new StartupPermissionManager(activity, onReady);
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only missing permissions are requested, so with READ_PHONE_STATE already granted no
            // prompt appears and onReady runs at once.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onReady.run();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
        // The grant results are not read, so any answer to this request code runs onReady; other
        // request codes are ignored and the host's own requests pass through.
        if (requestCode == REQUEST_CODE) {
            onReady.run();
        }
    }
}
