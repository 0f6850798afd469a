/*
 * Shares launch, settle and id with InitTaskTest. start() reads server settings from
 * stubs/sdkserver/server.properties and runs SdkServer on the port named in the shipped
 * cl_sdk_server param. It then replays each step from clsdk.steps against the latest dialog and
 * permission request and prints the screen after each step. launch swaps Robolectric's paused
 * AsyncTask executor for the real thread pool with a counter, and settle loops the main looper
 * until that counter reaches zero and the looper is idle.
 */
package com.dranodex.clsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranodex.clsdk.bean.Statistics;
import com.dranodex.clsdk.plugin.CLSingleData;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import sdkserver.SdkServer;

/**
 * The Android host's part, for the README's start command (not in the default test run): start()
 * runs the SDK server stand-in where the shipped params point, launches SplashActivity with the
 * manifest's Application and prints what the screen shows. -Dclsdk.steps="A,B|C,..." plays the
 * player: "name|id" fills the real-name form, grant or deny answers the permission request, any
 * other step presses the dialog button of that text. example() is the game's side.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLauncher {
    /**
     * Number of AsyncTasks handed to the executor and not yet finished; settle waits for it to
     * reach zero.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /**
     * Last toast printed, so printScreen prints each toast only once.
     */
    private static Toast shownToast;
    /**
     * Last permission request a step answered, so that request is neither answered again nor
     * printed as pending.
     */
    private static ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        Properties settings = new Properties();
        settings.load(new FileInputStream("stubs/sdkserver/server.properties"));
        // The param must hold a URI with an explicit port; getPort gives -1 when the URI has none.
        SdkServer server = new SdkServer(URI.create(PluginHandler.getInstance().getParams().get("cl_sdk_server")).getPort(), settings);
        SplashActivity splash = launch();
        System.out.println("[screen] splash " + splash.findViewById(id("cl_single_splash_img")));
        printScreen(splash);
        // With no property set, the split yields one empty step, which is skipped, so only the
        // first screen prints.
        for (String step : System.getProperty("clsdk.steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            String[] fields = step.split("\\|");
            System.out.println("[player] " + step);
            // A two-field step only fills the form; the click loop below needs a single field, so
            // pressing submit takes a following step with that button's text.
            if (fields.length == 2) {
                ((EditText) dialog.findViewById(id("cl_real_name_name"))).setText(fields[0]);
                ((EditText) dialog.findViewById(id("cl_real_name_id_card"))).setText(fields[1]);
            } else if (request != answered && step.matches("grant|deny")) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // Every button whose text equals the step is pressed, neutral first.
            for (int which : new int[]{AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                if (fields.length == 1 && dialog.getButton(which).getText().toString().equals(step)) {
                    dialog.getButton(which).performClick();
                }
            }
            settle();
            printScreen(splash);
        }
        server.stop();
    }

    /**
     * The game's side: one Statistics passed to each report call; the SDK stand-ins log what they
     * receive.
     */
    @Test
    public void example() {
        // setup() takes the activity through create, start and resume before onInit receives it.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PluginHandler.getInstance().onInit(game);
        CLSingleData data = CLSingleData.getInstance();
        // One object with every field set serves all the report calls; setAmount(600) is 600
        // cents.
        Statistics statistics = new Statistics().setUserID("10001").setRoleName("hero").setServerId("s1")
                .setRoleLevel(12).setOrderNo("order-1").setPaymentType("alipay").setProductId("gems_60")
                .setProductName("60 gems").setProductNum(3).setVirCurrency("gem").setVirAmount(60).setAmount(600)
                .setCustomEvent("event_1").setAdSpaceId("banner_1");
        data.onRegister(game, statistics);
        data.onLogin(game, statistics);
        data.onCreateOrder(game, statistics);
        data.onPaySuccess(game, statistics);
        data.onEconomy(game, statistics);
        data.onCustomEvent(game, statistics);
        data.onAdShow(game, statistics);
        data.onAdClick(game, statistics);
        data.onResume(game);
        data.onPause(game);
        data.appDuration(game, 60_000L);
        data.onExit(game);
    }

    /**
     * Launches SplashActivity as Android does, with AsyncTasks counted so that settle can wait.
     */
    static SplashActivity launch() throws InterruptedException {
        // The counter rises before the task is queued, so settle never sees zero while a task is
        // waiting. It falls in finally, so a task that throws still counts down.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
        // Each call builds a fresh SplashActivity, while preferences and singletons carry over
        // between launches within one test.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        return splash;
    }

    /**
     * Runs the main looper until it and the AsyncTasks have nothing left to do now.
     */
    static void settle() throws InterruptedException {
        // At most 400 rounds with 25 ms sleeps, about 10 s, after which it returns even if work
        // remains.
        for (int i = 0; i < 400; i++) {
            // Idling also runs the onPostExecute calls that background threads posted since the
            // last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    static int id(String name) {
        // Looks up view ids by name in the package com.dranodex.clsdk; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.dranodex.clsdk");
    }

    private static void printScreen(SplashActivity splash) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Prints the title, the message and the negative and positive button texts of the
            // latest dialog while it is showing.
            System.out.println("[screen] dialog " + shadowOf(dialog).getTitle() + ": "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("[screen] toast " + ShadowToast.getTextOfLatestToast());
        }
        // A request that no step has answered yet is printed as waiting for grant or deny; when no
        // request was made, both sides are null and nothing prints.
        if (shadowOf(splash).getLastRequestedPermission() != answered) {
            System.out.println("[screen] permission request (grant/deny) "
                    + Arrays.toString(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        }
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once across calls.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                System.out.println("[screen] started " + started.getComponent().getClassName());
            }
        }
        System.out.println("[screen] splash finishing: " + splash.isFinishing());
    }
}
