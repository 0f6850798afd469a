/*
 * Drives SplashActivity through its launch paths under Robolectric and checks where each one ends:
 * the privacy dialog, a permission request, or a hand-off to UnityPlayerActivity with the splash
 * finishing. Values put into the PluginHandler singleton's params map and the "P_F_PRI"
 * preferences steer which path the next launch takes. The helpers read the outcome off the
 * splash's shadow: its queue of started activities and its last permission request.
 */
package com.dranodex.clsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dranodex.clsdk.SdkLauncher.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dranodex.clsdk.utils.PreferencesUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * SplashActivity launched with the manifest's Application, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Map owned by the PluginHandler singleton; the tests put values here to steer the next
     * launch.
     */
    final Map<String, String> params = PluginHandler.getInstance().getParams();

    /**
     * Reads a flag from the "P_F_PRI" preferences and gives false when it was never written;
     * "khsp" becomes true once privacy is agreed.
     */
    static boolean pref(String key) {
        return PreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "P_F_PRI", key, false);
    }

    /**
     * Stores the same flag that agreeing to privacy stores, so the launches that follow go past
     * the dialog.
     */
    static void agreedBefore() {
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "P_F_PRI", "khsp", true);
    }

    /**
     * Pulls intents off the splash's started-activity queue until one targets UnityPlayerActivity,
     * and counts it only if the splash is also finishing. Each call consumes the intents it reads,
     * so a second call on the same splash sees only later starts.
     */
    static boolean startedUnity(SplashActivity splash) {
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UnityPlayerActivity.class.getName())) {
                return splash.isFinishing();
            }
        }
        return false;
    }

    /**
     * True only when a permission was requested and Unity was not started; the startedUnity call
     * drains the queue as a side effect.
     */
    static boolean askedPermission(SplashActivity splash) {
        return shadowOf(splash).getLastRequestedPermission() != null && !startedUnity(splash);
    }

    @Test
    public void splashInitsAnalyticsThenAsksForPrivacy() throws Exception {
        SplashActivity splash = launch();
        assertNotNull(splash.findViewById(SdkLauncher.id("cl_single_splash_img")));
        // Checks the first TrackingIO log line, so the analytics init has to come before anything
        // else logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("TrackingIO").get(0).msg.startsWith("initWithKeyAndChannelId"));
        assertEquals("隐私政策", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void privacyConsent() throws Exception {
        params.put("request_sdk_server", "false");
        SplashActivity splash = launch();
        // Cancelling counts as refusing: the splash finishes and "khsp" stays unset.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        SdkLauncher.settle();
        assertTrue(splash.isFinishing());
        assertFalse(pref("khsp"));

        // Nothing was saved, so the second launch shows the dialog again.
        splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        // Agreeing stores "khsp" and, with request_sdk_server false, moves on to the permission
        // request instead of Unity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkLauncher.settle();
        assertTrue(pref("khsp"));
        assertTrue(askedPermission(splash));

        // After agreeing, a further launch opens no new dialog, so the latest dialog is still the
        // one that was clicked.
        launch();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Routes once privacy is agreed: a non-empty taptap_client_id goes straight to Unity, while a
     * hykb_game_id, request_sdk_server false, or request_sdk_server true with "kia" set each end
     * at the permission request. Each step sets the previous key back to empty so that only one
     * route applies at a time.
     */
    @Test
    public void routing() throws Exception {
        agreedBefore();
        params.put("taptap_client_id", "tap");
        assertTrue(startedUnity(launch()));
        params.put("taptap_client_id", "");
        params.put("hykb_game_id", "hykb");
        assertTrue(askedPermission(launch()));
        params.put("hykb_game_id", "");
        params.put("request_sdk_server", "false");
        assertTrue(askedPermission(launch()));
        params.put("request_sdk_server", "true");
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "P_F_PRI", "kia", true);
        assertTrue(askedPermission(launch()));
    }

    @Test
    public void permissionFlow() throws Exception {
        agreedBefore();
        params.put("request_sdk_server", "false");
        SplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, request.requestedPermissions);
        // A result with a request code other than the one asked for is ignored, and Unity is not
        // started.
        splash.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertFalse(startedUnity(splash));
        // With the matching code, even a denial lets the splash go on to Unity.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertTrue(startedUnity(splash));

        // When the permission is already granted, launch skips the request and starts Unity
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        assertTrue(startedUnity(launch()));
    }
}
