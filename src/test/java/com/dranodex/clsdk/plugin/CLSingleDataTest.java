/*
 * Checks what CLSingleData forwards to each analytics SDK by reading back the lines the stubs log
 * under their tags (TrackingIO, ReYunGame, TouTiao, UMGameAgent, CLSDK). Before each test a plain
 * UnityPlayerActivity is built, PluginHandler.onInit runs on it, and the log is cleared, so the
 * assertions see only what the test itself caused. The CLSingleData singleton is shared. restart
 * rewrites one PluginHandler param and repeats the init sequence to show how that setting changes
 * the calls.
 */
package com.dranodex.clsdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Process;

import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.bean.Statistics;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * CLSingleData as the app joins it, read through what the SDK stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public class CLSingleDataTest {
    private final CLSingleData data = CLSingleData.getInstance();
    private UnityPlayerActivity game;

    @Before
    public void launchGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PluginHandler.getInstance().onInit(game);
        ShadowLog.clear();
    }

    /**
     * Joins the messages of one tag in the order they were logged, one per line; an empty string
     * means nothing was logged under that tag.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * A player that passes the checks, with a non-empty user ID and role level 3; tests blank one
     * field to make a check fail.
     */
    private static Statistics player() {
        return new Statistics().setUserID("u1").setRoleName("hero").setServerId("s1").setRoleLevel(3);
    }

    /**
     * The param is put first so that initOnApp on the application sees the new value; onInit on
     * the game activity follows, in the same order as launchGame.
     */
    private void restart(String key, String value) {
        PluginHandler.getInstance().getParams().put(key, value);
        data.initOnApp(RuntimeEnvironment.getApplication());
        PluginHandler.getInstance().onInit(game);
    }

    @Test
    public void initReadsParamsAndSkipsSdkWithoutKey() {
        // An explicit "false" reaches TrackingIO as setDebugMode false, right after init with
        // tracking_app_key and channel _default_. An empty value falls back to
        // PluginHandler.sIsDebug.
        restart("cl_data_debug", "false");
        assertTrue(log("TrackingIO").contains("initWithKeyAndChannelId [tracking_app_key, _default_]\nsetDebugMode [false]"));
        restart("cl_data_debug", "");
        assertTrue(log("TrackingIO").endsWith("setDebugMode [" + PluginHandler.sIsDebug + "]"));
        // With TrackingIO_AppKey blank, TrackingIO receives no login call while the other three
        // SDKs still do; ReYun gets null for gender and age.
        restart("TrackingIO_AppKey", "");
        ShadowLog.clear();
        data.onLogin(game, player());
        assertEquals("", log("TrackingIO"));
        assertEquals("setNLoginWithAccountID [u1, 3, s1, hero, null, null]", log("ReYunGame"));
        assertEquals("onEventLogin [wechat, true]", log("TouTiao"));
        assertEquals("onProfileSignIn u1", log("UMGameAgent"));
    }

    @Test
    public void loginAndRegister() {
        // A blank user ID is rejected with a toast that names the method.
        data.onLogin(game, player().setUserID(""));
        assertEquals("CLSingleData.onLogin()\nStatistics参数不合法", ShadowToast.getTextOfLatestToast());
        // Role level 0 is rejected without a toast, and no SDK logs anything.
        data.onLogin(game, player().setRoleLevel(0));
        assertEquals("", log("TrackingIO") + log("ReYunGame") + log("TouTiao") + log("UMGameAgent"));

        // Register accepts role level 0, so its check does not include the level; TrackingIO gets
        // only the account ID.
        data.onRegister(game, player().setRoleLevel(0));
        assertEquals("setRegisterWithAccountID [u1]", log("TrackingIO"));
        assertEquals("setNRegisterWithAccountID [u1, null, null, null, s1, hero]", log("ReYunGame"));
        assertEquals("onEventRegister [wechat, true]", log("TouTiao"));
    }

    /**
     * Amount is in cents: 1999 becomes 19.99 for the float APIs and 19 for TouTiao's int amount,
     * so the fraction is dropped there. TouTiao receives the product name as both type and name,
     * with quantity 1.
     */
    @Test
    public void orderAndPaymentConvertCents() {
        Statistics order = new Statistics().setOrderNo("o1").setProductId("p1").setProductName("gems")
                .setVirCurrency("gem").setAmount(1999).setVirAmount(60).setPaymentType("alipay").setRoleLevel(3);
        data.onCreateOrder(game, order);
        assertEquals("setOrder [o1, CNY, 19.99]", log("TrackingIO"));
        assertEquals("onEventCheckOut [gems, gems, p1, 1, true, gem, ¥, true, 19]", log("TouTiao"));
        assertTrue(log("CLSDK").contains("TouTiao onCreateOrder"));
        ShadowLog.clear();
        data.onPaySuccess(game, order);
        assertEquals("setPayment [o1, alipay, CNY, 19.99]", log("TrackingIO"));
        // ReYun's payment also carries the virtual amount 60, the item name, a count of 1 and
        // level 3.
        assertEquals("setPayment [o1, alipay, CNY, 19.99, 60, gems, 1, 3]", log("ReYunGame"));
        assertEquals("onEventPurchase [gems, gems, p1, 1, alipay, ¥, true, 19]", log("TouTiao"));
    }

    @Test
    public void economyGivesUMengTheUnitPrice() {
        Statistics economy = new Statistics().setVirCurrency("gem").setVirAmount(100).setAmount(500).setRoleLevel(3)
                .setProductId("sword");
        // ReYun gets the item total in yuan, so 500 cents arrives as 5.0.
        data.onEconomy(game, economy);
        assertEquals("setEconomy [gem, 100, 5.0, 3]", log("ReYunGame"));
        // With no product count set, the UMeng buy is refused with a toast.
        assertEquals("CLSingleData.onEconomy()\nUMeng Statistics参数不合法", ShadowToast.getTextOfLatestToast());
        data.onEconomy(game, economy.setProductNum(3));
        // With 3 items UMeng receives the per-unit virtual amount, 100 / 3, not the cent price.
        assertEquals("buy [sword, 3, " + 100.0 / 3 + "]", log("UMGameAgent"));
    }

    /**
     * event_13 reaches ReYun and TouTiao but not TrackingIO, while event_12 does reach TrackingIO,
     * so TrackingIO's cut-off lies between the two.
     */
    @Test
    public void customEventReachesTrackingOnlyForEvent1To12() {
        data.onCustomEvent(game, new Statistics().setCustomEvent("event_13"));
        assertEquals("", log("TrackingIO"));
        assertEquals("setEvent [event_13]", log("ReYunGame"));
        assertEquals("onEventV3 [event_13]", log("TouTiao"));
        data.onCustomEvent(game, new Statistics().setCustomEvent("event_12"));
        assertEquals("setEvent [event_12]", log("TrackingIO"));
    }

    @Test
    public void adEventsCarryThePlatform() {
        data.onAdClick(game, new Statistics().setAdSpaceId("banner"));
        data.onAdShow(game, new Statistics().setAdSpaceId("banner"));
        // Both ad calls go to TrackingIO with the platform "csj"; the show call carries the result
        // "1".
        assertEquals("setAdClick [csj, banner]\nsetAdShow [csj, banner, 1]", log("TrackingIO"));
    }

    @Test
    public void lifecycle() {
        // Registers this process in the shadow ActivityManager so that the ReYun stub's
        // isAppOnForeground can find it by pid.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // While the process is in the foreground, stop followed by resume starts no heartbeat.
        data.onStop(game);
        data.onResume(game);
        assertFalse(log("ReYunGame").contains("startHeartBeat"));
        ShadowLog.clear();
        // Once the process is cached, the same stop and resume start the ReYun heartbeat exactly
        // once.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        data.onStop(game);
        data.onResume(game);
        data.onPause(game);
        assertEquals("startHeartBeat []", log("ReYunGame"));
        assertEquals("onResume []\nonPause []", log("TouTiao"));
        assertEquals("onResume\nonPause", log("UMGameAgent"));
        // appDuration passes 42 to TrackingIO unchanged; onExit shuts down both TrackingIO and
        // ReYun.
        data.appDuration(game, 42L);
        data.onExit(game);
        assertEquals("setAppDuration [42]\nexitSdk []", log("TrackingIO"));
        assertTrue(log("ReYunGame").endsWith("exitSdk []"));
    }
}
