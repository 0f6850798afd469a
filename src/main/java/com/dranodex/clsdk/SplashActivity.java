/*
 * Shows a splash image that fades in over two seconds, then runs a startup gate before launching
 * the Unity player activity. The gate first asks for privacy consent. It then either opens Unity
 * at once, starts the permission flow, or asks the server for its init settings. The server's
 * answer drives real-name verification and an age check, and each path ends in
 * startupManager.start() or in exiting the process. The activity field, startupManager and
 * InitTask's flags are the state these steps share; onCreate must set the first two before any
 * other step runs.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dranodex.clsdk.base.BaseTask;
import com.dranodex.clsdk.permission.StartupPermissionManager;
import com.dranodex.clsdk.dialog.AgreementDialogHelper;
import com.dranodex.clsdk.dialog.ExitConfirmDialog;
import com.dranodex.clsdk.dialog.PrivacyPolicyDialog;
import com.dranodex.clsdk.dialog.RealNameVerifier;
import com.dranodex.clsdk.http.HttpUtil;
import com.dranodex.clsdk.http.RequestConfig;
import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.dranodex.clsdk.utils.TimeUtil;
import com.dranodex.clsdk.utils.ToastUtil;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    Activity activity;
    private String needSplash;

    /**
     * Created in onCreate with startUnityPlayer as its callback; also receives permission results
     * from onRequestPermissionsResult.
     */
    private StartupPermissionManager startupManager;

    /**
     * 检查隐私政策
     */
    final void checkPrivacyPolicy() {
        // Defaults to false, so a first launch always shows the privacy dialog.
        boolean privacyAccepted = PreferencesUtil.getBoolean(activity, "P_F_PRI", "khsp", false);
        if (!privacyAccepted) {
            // Callbacks are accept, cancel and refuse, in that order; only accept continues to
            // checkAgeAndProceed.
            PrivacyPolicyDialog.show(activity,
                    () -> {
                        // Stored before continuing, so later launches skip the dialog and go
                        // straight to checkAgeAndProceed.
                        PreferencesUtil.putBoolean(activity, "P_F_PRI", "khsp", true);
                        checkAgeAndProceed();
                    },
                    () -> AgreementDialogHelper.handleChoice(activity, AgreementDialogHelper.AgreementChoice.CANCEL),
                    () -> AgreementDialogHelper.handleChoice(activity, AgreementDialogHelper.AgreementChoice.REFUSE)
            );
        } else {
            checkAgeAndProceed();
        }
    }

    /**
     * 检查年龄并获取服务器配置，启动权限流程或进入游戏
     */
    private void checkAgeAndProceed() {
        // 服务器开关
        String requestSdkServer = PluginHandler.getInstance().getParams().get("request_sdk_server");

        // Checks run in priority order: a TapTap client id opens Unity directly without the
        // permission flow; a stored "kia" flag or a HYKB/4399 id starts the permission flow
        // without asking the server.
        if (!TextUtils.isEmpty(CLSingleSdk.getInstance().getTapClientId())) {
            startUnityPlayer();
            return;
        } else if (PreferencesUtil.getBoolean(activity, "P_F_PRI", "kia", false)
                || !TextUtils.isEmpty(CLSingleSdk.getInstance().getHykbGameId())
                || !TextUtils.isEmpty(CLSingleSdk.getInstance().getM4399GameKey())) {
            startupManager.start();
            return;
        } else if (!"true".equals(requestSdkServer)) {
            startupManager.start();
            return;
        }

        // 其余情况走网络请求
        new InitTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        needSplash = "YES";
        // Host parameters are copied into CLSingleSdk here, before checkAgeAndProceed reads them.
        CLSingleSdk.getInstance().setTapClientId(PluginHandler.getInstance().getParams().get("taptap_client_id"));
        CLSingleSdk.getInstance().setHykbGameId(PluginHandler.getInstance().getParams().get("hykb_game_id"));
        CLSingleSdk.getInstance().setM4399GameKey(PluginHandler.getInstance().getParams().get("4399_game_key"));
        startupManager = StartupPermissionManager.create(this, this::startUnityPlayer);
        if ("YES".equals(needSplash)) {
            LogUtil.i("need splash");
            // Layout and view ids are resolved by name at runtime, so they come from the host
            // app's resources.
            setContentView(getResources().getIdentifier("cl_single_splash", "layout", getPackageName()));
            // Plays once, fading from transparent to opaque over 2000 ms.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(0);
            animation.setDuration(2000L);
            ImageView splashImage = findViewById(getResources().getIdentifier("cl_single_splash_img", "id", getPackageName()));
            splashImage.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Plugin init runs only after the fade finishes, then the consent gate starts.
                    PluginHandler.getInstance().onInit(activity);
                    checkPrivacyPolicy();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            LogUtil.i("don't need splash");
            checkPrivacyPolicy();
        }
    }

    /**
     * The Unity activity is loaded by reflection; if the class is absent, the exception is printed
     * and the splash stays open.
     */
    private void startUnityPlayer() {
        try {
            // 使用反射动态加载UnityPlayerActivity（无需编译时Unity依赖）
            Class<?> unityPlayerActivityClass = Class.forName("com.unity3d.player.UnityPlayerActivity");

            Intent unity = new Intent(this, unityPlayerActivityClass);
            startActivity(unity);
            // Finishing the splash means the back button from Unity does not return here.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startupManager.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * SplashActivity 的 SharedPreferences 静态收口。
     */
    static final class PrefsHelper {
        static boolean isRealNameChecked(Context context) {
            return PreferencesUtil.getBoolean(context, "P_F_PRI", "khrn", false);
        }

        static String getSavedUserInfo(Context context) {
            return PreferencesUtil.getString(context, "P_F_PRI", "kui", "");
        }
    }

    /**
     * Flags default to the strict setting (real name required, age limits on, verification through
     * the API). A failed request or unparsable reply therefore still leads to verification.
     */
    final class InitTask extends BaseTask {

        private boolean realNameRequired = true;
        boolean antiAddictionEnabled = true;
        boolean holidayMode = false;
        boolean realNameUseApi = true;

        public InitTask(Activity activity) {
            super(activity);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // Posts the common request parameters to the server's init endpoint; onTaskResult
            // casts the returned value to a String.
            return HttpUtil.post("InitTask", RequestConfig.getInstance().getServer() + "/api/index/init",
                    RequestConfig.getInstance().buildParams());
        }

        @Override
        protected final void onTaskResult(Object o) {
            String result = (String) o;
            // Any parse failure, including a null result, is caught, and the current flag values
            // are used.
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");

                if (code == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // Each flag is on when its value is 1. If a key is missing, getInt throws
                    // partway through. For example, without "holiday", real_name and
                    // anti_addiction come from the server, holidayMode stays false and
                    // realNameUseApi stays true.
                    realNameRequired = data.getInt("real_name") == 1;
                    antiAddictionEnabled = data.getInt("anti_addiction") == 1;
                    holidayMode = data.getInt("holiday") == 1;
                    realNameUseApi = data.getInt("real_name_use_api") == 1;
                } else {
                    ToastUtil.centerL("抱歉，出错了！\nmsg=" + json.getString("msg") + "\ncode=" + code, activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.centerL("JSON解析异常\nresult=" + result, activity);
            }
            if (realNameRequired) {
                // Verification runs only once; a stored "khrn" flag goes straight to the age
                // check.
                if (!PrefsHelper.isRealNameChecked(activity)) {
                    RealNameVerifier.verify(activity, realNameUseApi,
                            v -> {
                                PrefsHelper.getSavedUserInfo(activity);
                                enforceAntiAddiction();
                            },
                            v -> {
                                // A failed or refused verification ends the whole process, not
                                // just this activity.
                                finish();
                                System.exit(0);
                            });
                } else {
                    enforceAntiAddiction();
                }
            } else {
                // When the server does not require real names, users verified earlier are still
                // age-checked; unverified users go straight to the permission flow.
                if (PrefsHelper.isRealNameChecked(activity)) {
                    enforceAntiAddiction();
                } else {
                    startupManager.start();
                }
            }
        }

        final void enforceAntiAddiction() {
            // Age comes from the stored "kic" value. At 18 or over, "kia" is stored, so on later
            // launches checkAgeAndProceed starts the permission flow without contacting the
            // server.
            if (TimeUtil.getAgeFromIdCard(PreferencesUtil.getString(activity, "P_F_PRI", "kic", "")) >= 18) {
                PreferencesUtil.putBoolean(activity, "P_F_PRI", "kia", true);
                startupManager.start();
            } else {
                //防沉迷开关
                if (!antiAddictionEnabled) {
                    startupManager.start();
                    return;
                }
                //节假日防沉迷处理
                if (holidayMode && TimeUtil.getHour() == CLSingleSdk.HOLIDAY_HOUR) {
                    CLSingleSdk.getInstance().startLoopToGetTime(activity);
                    startupManager.start();
                    return;
                }
                // Any other under-18 case shows the exit dialog; its confirm action ends the
                // process.
                ExitConfirmDialog.show(activity,
                        () -> {
                            finish();
                            System.exit(0);
                        },
                        ExitConfirmDialog.ExitDialogType.CONFIRM
                );
            }
        }
    }
}
