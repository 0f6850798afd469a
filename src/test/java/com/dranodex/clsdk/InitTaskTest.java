/*
 * Robolectric tests that point cl_sdk_server at an SdkServer on a free port and drive
 * SplashActivity through launch and submit. Each test starts from the settings made in @Before and
 * edits them before the launch that should see the change, expecting the server to follow the
 * edited Properties. Some tests stop the server early to show that a step made no network call.
 */
package com.dranodex.clsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static com.dranodex.clsdk.SplashActivityTest.askedPermission;
import static com.dranodex.clsdk.SdkLauncher.launch;
import static com.dranodex.clsdk.SplashActivityTest.pref;
import static com.dranodex.clsdk.SplashActivityTest.startedUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dranodex.clsdk.utils.PreferencesUtil;
import com.dranodex.clsdk.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import sdkserver.SdkServer;

/**
 * SplashActivity's server init, real-name check and anti-addiction rules against the
 * SDK server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {
    /**
     * The server accepts this number in realNameCheckedByServer, and the birth-digit check reads
     * it as an adult's.
     */
    static final String ADULT = "110101199003070011";
    final Application app = RuntimeEnvironment.getApplication();
    final Properties settings = new Properties();
    SdkServer server;

    @Before
    public void startServer() throws Exception {
        settings.put("real_name", "1");
        settings.put("anti_addiction", "1");
        settings.put("holiday", "0");
        settings.put("real_name_use_api", "1");
        // Port 0 lets the server choose a free port, which getPort then reports for the
        // cl_sdk_server param.
        server = new SdkServer(0, settings);
        PluginHandler.getInstance().getParams().put("cl_sdk_server", "http://127.0.0.1:" + server.getPort());
        SplashActivityTest.agreedBefore();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String idCard(LocalDate birth) {
        // Builds an 18-character number whose digits 7-14 are the birth date; the last four
        // characters are fixed whatever the date.
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0010";
    }

    static String submit(String name, String idCard) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(SdkLauncher.id("cl_real_name_name"))).setText(name);
        ((EditText) dialog.findViewById(SdkLauncher.id("cl_real_name_id_card"))).setText(idCard);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkLauncher.settle();
        // A closed dialog means success and returns null; an open dialog returns the latest toast
        // as the reason it stayed.
        return dialog.isShowing() ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void serverInit() throws Exception {
        settings.put("real_name", "0");
        // With real-name off and the phone-state permission not yet granted, the first launch asks
        // for the permission and shows no dialog.
        assertTrue(askedPermission(launch()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SplashActivity splash = launch();
        // Feeds a failure reply straight into InitTask's result handler; the toast must end with
        // the msg line and then the code line.
        splash.new InitTask(splash).onTaskResult("{\"code\":1,\"msg\":\"unknown app\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("msg=unknown app\ncode=1"));

        // With the server stopped, the next launch's init reply cannot be parsed, so a JSON error
        // toast appears and a dialog stays up.
        server.stop();
        launch();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JSON解析异常"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void realNameCheckedByServer() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        SplashActivity splash = launch();
        assertEquals("请填写姓名和身份证号", submit("张三", ""));
        // Only the last character differs from ADULT; the server rejects the number with its own
        // message, which the toast repeats.
        assertEquals("实名认证失败：身份证号校验码错误", submit("张三", "110101199003070012"));
        assertFalse(pref("khrn"));
        assertNull(submit("张三", ADULT));
        assertTrue(pref("khrn"));
        assertEquals(ADULT, PreferencesUtil.getString(app, "P_F_PRI", "kic", ""));
        assertEquals("张三," + ADULT, PreferencesUtil.getString(app, "P_F_PRI", "kui", ""));
        assertTrue(pref("kia"));
        assertTrue(startedUnity(splash));
    }

    @Test
    public void realNameCheckedLocally() throws Exception {
        settings.put("real_name_use_api", "0");
        launch();
        // Stopping the server after launch shows that the local path needs no request.
        server.stop();
        assertEquals("身份证号格式不正确", submit("张三", "110101199002300011"));
        // The same number the server refused passes here, because only the length and the date are
        // checked.
        assertNull(submit("张三", "110101199003070012"));
        assertTrue(pref("khrn"));
    }

    SplashActivity launchVerified(LocalDate birth) throws InterruptedException {
        PreferencesUtil.putBoolean(app, "P_F_PRI", "khrn", true);
        PreferencesUtil.putString(app, "P_F_PRI", "kic", idCard(birth));
        return launch();
    }

    @Test
    public void antiAddiction() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        LocalDate minor = LocalDate.now().minusYears(12);
        settings.put("anti_addiction", "0");
        // With anti-addiction off, even a minor starts Unity and kia stays unset.
        assertTrue(startedUnity(launchVerified(minor)));
        assertFalse(pref("kia"));

        settings.put("anti_addiction", "1");
        launchVerified(minor);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("防沉迷提示", shadowOf(exit).getTitle());
        assertFalse(shadowOf(exit).isCancelable());

        settings.put("holiday", "1");
        // Holiday mode lets a minor in only during HOLIDAY_HOUR, so the expected result depends on
        // the clock when the test runs.
        assertEquals(TimeUtil.getHour() == CLSingleSdk.HOLIDAY_HOUR, startedUnity(launchVerified(minor)));

        // Turning exactly 18 today counts as an adult and sets kia.
        assertTrue(startedUnity(launchVerified(LocalDate.now().minusYears(18))));
        assertTrue(pref("kia"));
    }

    @Test
    public void ageFromIdCard() {
        assertEquals(18, TimeUtil.getAgeFromIdCard(idCard(LocalDate.now().minusYears(18))));
        // One day short of the 18th birthday still reads 17, because only whole years count.
        assertEquals(17, TimeUtil.getAgeFromIdCard(idCard(LocalDate.now().minusYears(18).plusDays(1))));
        assertEquals(-1, TimeUtil.getAgeFromIdCard(ADULT.substring(1)));
        assertEquals(-1, TimeUtil.getAgeFromIdCard("110101199002300011"));
        assertEquals(-1, TimeUtil.getAgeFromIdCard(idCard(LocalDate.now().plusDays(1))));
    }

    @Test
    public void holidayLoopEndsTheGameAfterTheHour() throws Exception {
        SplashActivity splash = launch();
        CLSingleSdk.getInstance().startLoopToGetTime(splash);
        // Decided before idling: during HOLIDAY_HOUR the loop only reposts itself, and nothing
        // finishes.
        boolean over = TimeUtil.getHour() != CLSingleSdk.HOLIDAY_HOUR;
        // 61 s covers the first check at 60 s but stops before the exit posted 3.5 s later, so the
        // test process keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(over, splash.isFinishing());
        assertEquals(over, "今日游戏时间已结束，游戏即将退出".equals(ShadowToast.getTextOfLatestToast()));
    }
}
