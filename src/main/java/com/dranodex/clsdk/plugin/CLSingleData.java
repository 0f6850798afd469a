/*
 * Fans game analytics events out to up to four tracking SDKs (TrackingIO, ReYun game, TouTiao
 * AppLog and UMeng), calling each one only when its own init flag is set. initOnApp must run
 * first: it copies the configuration keys from PluginHandler's parameter map into fields, and the
 * per-SDK init methods called from initOnActivity read those fields and set the flags. UMeng is
 * the one SDK set up in two steps, preInit in initOnApp and the full init in initOnActivity. Each
 * event method validates its Statistics fields first, and on bad input reports through ToastUtil
 * and sends nothing. Lifecycle methods forward resume, pause, stop and exit to the SDKs that use
 * them.
 */
package com.dranodex.clsdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.bean.Statistics;
import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.ToastUtil;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 统计汇总
 */

public class CLSingleData {

    /**
     * The holder class is only initialised on the first call, and JVM class initialisation
     * guarantees a single instance even when several threads call at once.
     */
    public static CLSingleData getInstance() {
        return SingletonClassInstance.sInstance;
    }

    private static class SingletonClassInstance {
        private static final CLSingleData sInstance = new CLSingleData();
    }

    /**
     * Chosen in initAllParams, then passed to TrackingIO's debug mode and to UMeng's log switch.
     */
    private boolean mDataDebug;

    //TrackingIO
    private String mTrackingAppKey;
    /**
     * initAllParams overwrites this default with whatever the map holds for the key, which is null
     * when the key is absent.
     */
    private String mTrackingChannelId = "_default_";
    /**
     * Each of the four init flags becomes true only after that SDK's init call returns without
     * throwing. Every event method checks these flags, so a missing key quietly turns that SDK
     * off.
     */
    private boolean mTrackingInited = false;

    //ReYunGame
    private String mReYunGameAppKey;
    private String mReYunGameChannelId;
    private boolean mReYunGameInited = false;
    /**
     * Starts true so that the first onResume does not start a heartbeat. onStop clears it while
     * the app is in the background, and the next onResume restarts the heartbeat and sets it
     * again.
     */
    private boolean mReYunGameActive = true;

    //头条数据
    private String mTouTiaoAppId;
    private String mTouTiaoChannelId;
    private boolean mTouTiaoInited = false;

    //UMeng
    private String mUMengAppKey;
    private String mUMengChannelId;
    private boolean mUMengInited = false;

    //AD
    private String mAdPlatform;

    private boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    private CLSingleData() {
    }

    private void initAllParams(Application application) {
        Map<String, String> params = PluginHandler.getInstance().getParams();
        mTrackingAppKey = params.get("TrackingIO_AppKey");
        mTrackingChannelId = params.get("TrackingIO_ChannelId");
        mReYunGameAppKey = params.get("ReYunGame_AppKey");
        mReYunGameChannelId = params.get("ReYunGame_ChannelId");
        mTouTiaoAppId = params.get("TouTiao_Data_AppId");
        mTouTiaoChannelId = params.get("TouTiao_Data_ChannelId");
        mUMengAppKey = params.get("UMeng_AppKey");
        mUMengChannelId = params.get("UMeng_ChannelId");
        mAdPlatform = params.get("cl_ad_sdk_name");
        String dataDebug = params.get("cl_data_debug");
        // An explicit cl_data_debug value takes priority. parseBoolean is true only for "true" in
        // any letter case, so other non-empty text such as "1" gives false.
        if (!TextUtils.isEmpty(dataDebug)) {
            mDataDebug = Boolean.parseBoolean(dataDebug);
            LogUtil.i("mDataDebug=cl_data_debug=" + mDataDebug);

        } else {
            // Used only when cl_data_debug is absent or empty.
            mDataDebug = PluginHandler.sIsDebug;
            LogUtil.i("mDataDebug=is_debug=" + mDataDebug);
        }
    }

    private void initUMengOnApp(Application application) {
        try {
            // App启动时 获取应用信息完成初始化
            if (TextUtils.isEmpty(mUMengAppKey) || TextUtils.isEmpty(mUMengChannelId)) {
                this.mUMengInited = false;
                return;
            }
            UMConfigure.preInit(application, mUMengAppKey, mUMengChannelId);
            this.mUMengInited = true;
            LogUtil.w("UMeng initOnApp success. AppKey=" + mUMengAppKey + ", ChannelId=" + mUMengChannelId);
        } catch (Exception e) {
            // An exception from preInit leaves mUMengInited at its earlier value, which is false
            // on a first call.
            e.printStackTrace();
            LogUtil.w("UMeng initOnApp failed");
        }
    }

    /**
     * Does nothing unless preInit succeeded in initOnApp. Unlike the other init methods it does
     * not catch exceptions, so an SDK failure here reaches the caller.
     */
    private void initUMengOnActivity(Activity activity) {
        if (!mUMengInited) {
            return;
        }
        LogUtil.w("UMeng initOnActivity success.");

        UMConfigure.init(activity, mUMengAppKey, mUMengChannelId, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(mDataDebug);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMGameAgent.init(activity);
    }

    /**
     * Has to run before initOnActivity, because until then every key field is still null and every
     * SDK would be skipped.
     */
    public void initOnApp(Application application) {

        initAllParams(application);
        //初始化UMeng
        initUMengOnApp(application);
    }

    /**
     * TrackingIO, ReYun and TouTiao each catch their own exceptions, so one failing does not stop
     * the next from initialising.
     */
    public void initOnActivity(Activity activity) {
        //初始化追踪
        initTrackingIO(activity);
        //初始化热云
        initReyunGame(activity);
        //初始化头条
        initTouTiao(activity);
        //初始化UMeng
        initUMengOnActivity(activity);
    }

    public void initTrackingIO(Activity activity) {
        try {
            if (TextUtils.isEmpty(mTrackingAppKey)) {
                this.mTrackingInited = false;
                return;
            }
            // Only the app key was checked, so the channel id passed here may be null.
            Tracking.initWithKeyAndChannelId(activity.getApplication(), mTrackingAppKey, mTrackingChannelId);
            Tracking.setDebugMode(mDataDebug);
            this.mTrackingInited = true;
            LogUtil.w("TrackingIO initOnActivity success. AppKey=" + mTrackingAppKey + ", ChannelId=" + mTrackingChannelId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("TrackingIO initOnActivity failed");
        }
    }

    public void initReyunGame(Activity activity) {
        try {
            if (TextUtils.isEmpty(mReYunGameAppKey)) {
                this.mReYunGameInited = false;
                return;
            }
            com.reyun.game.sdk.Tracking.initWithKeyAndChannelId(activity.getApplication(), mReYunGameAppKey, mReYunGameChannelId);
            this.mReYunGameInited = true;
            LogUtil.w("ReyunGame initOnActivity success, AppKey=" + mReYunGameAppKey + ", ChannelId=" + mReYunGameChannelId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("ReyunGame initOnActivity failed");
        }
    }

    public void initTouTiao(Activity activity) {
        try {
            if (TextUtils.isEmpty(mTouTiaoAppId)) {
                this.mTouTiaoInited = false;
                return;
            }
            InitConfig config = new InitConfig(mTouTiaoAppId, mTouTiaoChannelId);
            config.setUriConfig(0);
            config.setImeiEnable(false);

            config.setAutoTrackEnabled(true);
            //是否启动加密
            AppLog.setEncryptAndCompress(false);
            config.setEnablePlay(true);
            // 初始化 App Log
            AppLog.init(activity, config);

            this.mTouTiaoInited = true;
            LogUtil.w("TouTiao initOnActivity success. AppId=" + mTouTiaoAppId + ", ChannelId=" + mTouTiaoChannelId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("TouTiao initOnActivity failed");
        }
    }

    /**
     * Only TrackingIO receives the duration, and it is passed on unchanged in whatever unit the
     * caller uses.
     */
    public void appDuration(Activity activity, long duration) {
        if (this.mTrackingInited) {
            LogUtil.i("Tracking appDuration");
            Tracking.setAppDuration(duration);
        }
    }

    public void onCreate(Activity activity) {
    }

    public void onLogin(Activity activity, final Statistics statistics) {
        // A login needs a user ID, a role name, a server ID and a role level of at least 1. If any
        // check fails, no SDK receives the event.
        if (isEmpty(statistics.getUserID()) || isEmpty(statistics.getRoleName()) || isEmpty(statistics.getServerId()) || statistics.getRoleLevel() <= 0) {
            ToastUtil.defL("CLSingleData.onLogin()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onLogin statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onLogin");
            Tracking.setLoginSuccessBusiness(statistics.getUserID());
        }
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onLogin");
            com.reyun.game.sdk.Tracking.setNLoginWithAccountID(statistics.getUserID(), statistics.getRoleLevel(), statistics.getServerId(), statistics.getRoleName(), null, null);
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onLogin");
            // TouTiao always gets the fixed method "wechat" with success true, whatever the
            // Statistics hold.
            GameReportHelper.onEventLogin("wechat", true);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onLogin");
            UMGameAgent.onProfileSignIn(statistics.getUserID());
        }
    }

    public void onRegister(Activity activity, final Statistics statistics) {
        // Same checks as onLogin except role level, which registration does not need.
        if (isEmpty(statistics.getUserID()) || isEmpty(statistics.getRoleName()) || isEmpty(statistics.getServerId())) {
            ToastUtil.defL("CLSingleData.onRegister()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onRegister statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onRegister");
            Tracking.setRegisterWithAccountID(statistics.getUserID());
        }
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onRegister");
            com.reyun.game.sdk.Tracking.setNRegisterWithAccountID(statistics.getUserID(), null, null, null, statistics.getServerId(), statistics.getRoleName());
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onRegister");
            GameReportHelper.onEventRegister("wechat", true);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onRegister");
            // UMeng receives a custom "register" event carrying the user, role and server as
            // attributes.
            Map<String, String> map = new HashMap<>();
            map.put("user_id", statistics.getUserID());
            map.put("role_name", statistics.getRoleName());
            map.put("server_id", statistics.getServerId());
            MobclickAgent.onEvent(activity,
                    "register",
                    map
            );
        }
    }

    public void onCreateOrder(Activity activity, final Statistics statistics) {
        // The amount is in cents and must be at least 1. TrackingIO gets it as float yuan, so 1999
        // becomes 19.99, always in CNY.
        if (isEmpty(statistics.getOrderNo()) ||
                isEmpty(statistics.getProductId()) ||
                isEmpty(statistics.getProductName()) ||
                isEmpty(statistics.getVirCurrency()) ||
                statistics.getAmount() <= 0) {
            ToastUtil.defL("CLSingleData.onCreateOrder()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onCreateOrder statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onCreateOrder");
            Tracking.setOrder(statistics.getOrderNo(), "CNY", statistics.getAmount() / 100.0F);
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onCreateOrder");
            // Integer division truncates for TouTiao: 1999 cents reports 19, and anything under
            // 100 reports 0.
            GameReportHelper.onEventCheckOut(statistics.getProductName(), statistics.getProductName(), statistics.getProductId(), 1, true, statistics.getVirCurrency(), "\u00a5", true, statistics.getAmount() / 100);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onCreateOrder");
            Map<String, String> params = new HashMap<>();
            params.put("order_no", statistics.getOrderNo());
            params.put("product_id", statistics.getProductId());
            params.put("product_name", statistics.getProductName());
            params.put("vir_currency", statistics.getVirCurrency());
            params.put("amount", statistics.getAmount() + "");
            // The event value is the raw cent amount, and the same figure also goes into the
            // attribute map as a string.
            MobclickAgent.onEventValue(activity, "create_order", params, statistics.getAmount());
        }
    }

    public void onPaySuccess(Activity activity, final Statistics statistics) {
        // Stricter than onCreateOrder: payment type, a positive virtual amount and a role level of
        // at least 1 are also required.
        if (isEmpty(statistics.getOrderNo()) ||
                isEmpty(statistics.getPaymentType()) ||
                isEmpty(statistics.getProductId()) ||
                isEmpty(statistics.getProductName()) ||
                isEmpty(statistics.getVirCurrency()) ||
                statistics.getVirAmount() <= 0 ||
                statistics.getAmount() <= 0 ||
                statistics.getRoleLevel() <= 0) {
            ToastUtil.defL("CLSingleData.onPaySuccess()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onPaySuccess statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onPaySuccess");
            Tracking.setPayment(statistics.getOrderNo(), statistics.getPaymentType(), "CNY", statistics.getAmount() / 100.0F);
        }
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onPaySuccess");
            // ReYun gets a fixed quantity of 1 and the cent amount converted to float yuan.
            com.reyun.game.sdk.Tracking.setPayment(statistics.getOrderNo(), statistics.getPaymentType(), "CNY", statistics.getAmount() / 100.0F, statistics.getVirAmount(), statistics.getProductName(), 1L, statistics.getRoleLevel());
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onPaySuccess");
            // TouTiao gets the same truncating integer yuan as in onCreateOrder.
            GameReportHelper.onEventPurchase(statistics.getProductName(), statistics.getProductName(), statistics.getProductId(), 1, statistics.getPaymentType(), "\u00a5", true, statistics.getAmount() / 100);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onPaySuccess");
            Map<String, String> params = new HashMap<>();
            params.put("order_no", statistics.getOrderNo());
            params.put("payment_type", statistics.getPaymentType());
            params.put("product_id", statistics.getProductId());
            params.put("product_name", statistics.getProductName());
            params.put("vir_currency", statistics.getVirCurrency());
            params.put("vir_amount", statistics.getVirAmount() + "");
            params.put("amount", statistics.getAmount() + "");
            params.put("role_level", statistics.getRoleLevel() + "");
            MobclickAgent.onEventValue(activity, "pay_success", params, statistics.getAmount());
        }
    }

    public void onEconomy(Activity activity, final Statistics statistics) {
        // Only ReYun and UMeng receive economy events.
        if (isEmpty(statistics.getVirCurrency()) ||
                statistics.getVirAmount() <= 0 ||
                statistics.getAmount() <= 0 ||
                statistics.getRoleLevel() <= 0) {
            ToastUtil.defL("CLSingleData.onEconomy()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onEconomy statistics:" + statistics);
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onEconomy");
            com.reyun.game.sdk.Tracking.setEconomy(statistics.getVirCurrency(), statistics.getVirAmount(), statistics.getAmount() / 100.0F, statistics.getRoleLevel());
        }
        // UMeng has its own extra checks below, which run after ReYun has already been sent the
        // event. If those checks fail, ReYun still keeps the report.
        if (!this.mUMengInited) {
            return;
        }
        LogUtil.i("UMeng onEconomy");
        if (TextUtils.isEmpty(statistics.getProductId()) ||
                statistics.getProductNum() <= 0) {
            ToastUtil.defL("CLSingleData.onEconomy()\nUMeng Statistics参数不合法", activity);
            return;
        }
        int num = statistics.getProductNum();
        // Unit price is virAmount / num without rounding, so price times num gives virAmount back.
        // Division by zero cannot occur because num is at least 1.
        UMGameAgent.buy(statistics.getProductId(), num, (double) statistics.getVirAmount() / num);
    }

    public void onCustomEvent(Activity activity, final Statistics statistics) {
        if (isEmpty(statistics.getCustomEvent())) {
            ToastUtil.defL("CLSingleData.onCustomEvent()\nStatistics参数不合法", activity);
            return;
        }
        LogUtil.i("onCustomEvent statistics:" + statistics);
        // Pattern.matches needs the whole string to match, so TrackingIO gets only event_1 through
        // event_12. For example, event_10 passes, while event_0, event_01 and event_13 do not. The
        // other SDKs receive any non-empty name.
        if (this.mTrackingInited && Pattern.matches("event_(1[0-2]|[1-9])", statistics.getCustomEvent())) {
            LogUtil.i("Tracking onCustomEvent");
            Tracking.setEvent(statistics.getCustomEvent());
        }
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onCustomEvent");
            com.reyun.game.sdk.Tracking.setEvent(statistics.getCustomEvent());
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onCustomEvent");
            AppLog.onEventV3(statistics.getCustomEvent());
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onCustomEvent");
            MobclickAgent.onEvent(activity, statistics.getCustomEvent());
        }
    }

    /**
     * Performs no validation. The platform name comes from cl_ad_sdk_name, and only TrackingIO is
     * told.
     */
    public void onAdClick(Activity activity, final Statistics statistics) {
        LogUtil.i("onAdClick statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onAdClick");
            Tracking.setAdClick(mAdPlatform, statistics.getAdSpaceId());
        }
    }

    public void onAdShow(Activity activity, final Statistics statistics) {
        LogUtil.i("onAdShow statistics:" + statistics);
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onAdShow");
            Tracking.setAdShow(mAdPlatform, statistics.getAdSpaceId(), "1");
        }
    }

    public void onResume(Activity activity) {
        // The heartbeat restarts only after onStop has marked ReYun inactive, so a plain resume
        // does not start a second one.
        if (this.mReYunGameInited && !mReYunGameActive) {
            LogUtil.i("ReYunGame onResume");
            com.reyun.game.sdk.Tracking.startHeartBeat(activity);
            mReYunGameActive = true;
        }
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onResume");
            AppLog.onResume(activity);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onResume");
            UMGameAgent.onResume(activity);
        }
    }

    /**
     * Only TouTiao and UMeng track pauses. ReYun relies on onStop instead.
     */
    public void onPause(Activity activity) {
        if (this.mTouTiaoInited) {
            LogUtil.i("TouTiao onPause");
            AppLog.onPause(activity);
        }
        if (this.mUMengInited) {
            LogUtil.i("UMeng onPause");
            UMGameAgent.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        // ReYun is marked inactive only when isAppOnForeground returns false, so stopping one
        // activity while the app stays in the foreground keeps the flag set.
        if (this.mReYunGameInited && !com.reyun.game.sdk.Tracking.isAppOnForeground()) {
            LogUtil.i("ReYunGame onStop");
            mReYunGameActive = false;
        }
    }

    public void onExit(Activity activity) {
        // Only TrackingIO and ReYun are shut down. The init flags stay true afterwards, so later
        // events would still be forwarded.
        if (this.mTrackingInited) {
            LogUtil.i("Tracking onExit");
            Tracking.exitSdk();
        }
        if (this.mReYunGameInited) {
            LogUtil.i("ReYunGame onExit");
            com.reyun.game.sdk.Tracking.exitSdk();
        }
    }
}
