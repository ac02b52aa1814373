/*
 * Connects the SDKBase channel hooks to FennoLorSDK and optional plugins, and turns their
 * callbacks back into onInit, onLogin, onPay, onLogout and extCallBackAction events. initImpl has
 * to run first. It sets up logging, starts FennoLorSDK with one status listener that fans each
 * ZLSDKStatusCode out to the matching event, and registers listeners for system share, Firebase,
 * local notifications and AppsFlyer deep links. Later requests come through doLoginImpl, doPayImpl
 * or customAction, which dispatches by function name and answers with a returned string, a
 * CustomActionCallBack event, or both. Lifecycle overrides call the base class first and then
 * forward to the plugins. isIronSourceInit is the only mutable field.
 */
package com.fennolor.unisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.JsonObject;
import com.loong.push.ZLNotificationCheckManager;
import com.loong.push.listeners.ZLNotificationCheckListener;
import com.loong.push.listeners.ZLNotificationSetListener;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.zalmemex.ads.ZLIronSourceAdsManager;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.zalmemex.appsflyerplugin.listeners.AppsFlyerListener;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.firebaseplugin.FirebaseAnalyticsManager;
import com.zalmemex.firebaseplugin.FirebaseCrashManager;
import com.zalmemex.firebaseplugin.FirebaseInAppMessageManager;
import com.zalmemex.firebaseplugin.FirebaseInfo;
import com.zalmemex.firebaseplugin.FirebaseMessageManager;
import com.zalmemex.firebaseplugin.FirebaseRemoteManager;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.zalmemex.firebaseplugin.services.ZLFirebase;
import com.zalmemex.firebaseplugin.services.ZLFirebaseInterface;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.systemsharesdk.ZLSystemShareManager;
import com.zalmemex.systemsharesdk.listeners.ZLSystemShareListener;
import com.fennolor.browser.ZLBrowser;
import com.fennolor.daizong.DaiZong;
import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;
import com.fennolor.unisdk.configs.FennolorParametersKey;
import com.fennolor.unisdk.utils.FennolorUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter on top of SDKBase. It routes init, login, pay, lifecycle events and named custom
 * actions to FennoLorSDK and to optional plugins. Each plugin path runs only when
 * FennolorAbroadThirdPlatformConfig supports the platform name passed. The class-level NewApi
 * suppression also covers Map.getOrDefault in shareFB, which needs API level 24.
 */
@SuppressLint("NewApi")
public final class FennolorAboardSDK extends SDKBase {
    private final static String TAG = FennolorAboardSDK.class.getSimpleName();

    private final static String CHANNEL_NAME = "fennolor";

    private final static String VERSION = "4.3.0";

    /**
     * Becomes true once the ironSourceInit action has registered the ads listener and called init.
     * ironSourceAdsShow and ironSourceCustomAction return null while it is false, and onDestroy
     * detaches the banner only when it is true. Nothing in this class sets it back to false.
     */
    private boolean isIronSourceInit = false;

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }

    //渠道AppId
    @Override
    public String getChannelAppid() {
        // Falls back to "newsdkandroid" when the resource is missing, while initImpl reads the
        // same key with an empty default for APP_ID. onLoginSuccess appends this value to the
        // login token, whereas the REFRESH_ACCOUNTINFO path appends APP_ID, so the two suffixes
        // differ only when the resource is absent.
        return FennolorUtils.getResStringByName(getActivity(), FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_APPID,"newsdkandroid");
    }

    @Override
    protected ConfigReader getConfigReader() {
        // No ConfigReader is supplied; every setting in this class is read from app resources
        // through FennolorUtils.
        return null;
    }

    @Override
    protected void initImpl() {

        // CrashSight is started before the log settings, the FennoLorSDK init and the listener
        // registrations, so it is in place while the rest of initImpl runs. The CrashSight custom
        // actions reuse the same getInstance(activity, true) call.
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")){
            CrashSightManager.getInstance(getActivity(), true);
        }

        // Only the exact string "true" counts as debug; "TRUE", or a missing resource with its
        // "false" default, turns it off. This one flag drives LogUtil, ZLThirdLogUtil and, further
        // down, AppsFlyerManager.setDebug.
        String debuggable = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_DEBUG,"false");
        LogUtil.setLOG("true".equals(debuggable));

        // Each log switch defaults to "1" and the level to "debug", so an app without these
        // resources prints, uploads and saves logs at debug level. logSetting treats any value
        // other than "1" as off.
        String strLogPrint = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_LOG_PRINT,"1");
        String strLogUpload = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_LOG_UPLOAD,"1");
        String strLogSave = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_LOG_SAVE,"1");
        String strLogLevel = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_LOG_LEVEL,"debug");
        // Runs before the first ZLLog call below, so the log path, switches and level are in place
        // when "sdk init" is written.
        this.logSetting(strLogPrint, strLogUpload, strLogSave, strLogLevel);

        ZLThirdLogUtil.setIsDebug("true".equals(debuggable));

        ZLLog.getInstance().d("sdk init");

        // Declared final because the status listener below captures APP_ID and appends it to the
        // refreshed token. Both keys default to an empty string when their resources are missing.
        final String APP_ID = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_APPID,"");
        final String APP_KEY = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_APPKEY,"");

        String sdkserver_address=FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_SERVER_URL,"false");
        String sdkserver_back_address=FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_SERVER_BACK_URL,"false");
        // Index 0 holds the main server address and index 1 the backup. A missing resource puts
        // the literal "false" into the list, and FennoLorSDK.init receives it unchanged.
        ArrayList<String> urlarr = new ArrayList<String>();
        urlarr.add(sdkserver_address);
        urlarr.add(sdkserver_back_address);

        ArrayList<String> hostarr = new ArrayList<String>();
        hostarr.add(FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_SERVER_URL,"sdkserver-test.example")
                .replace("https://", "")
                .replace(":3443", ""));
        hostarr.add(FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_SERVER_BACK_URL,"sdkback-test.example")
                .replace("https://", "")
                .replace(":3443", ""));

        // Single entry point for every status FennoLorSDK reports, from init through login,
        // binding, account refresh and device-id changes. Most cases turn the status into one host
        // callback; BIND_FAIL and codes without a case are dropped.
        ZLCallbackListener listener = new ZLCallbackListener() {

            @Override
            public void onResponse(ZLSDKStatusCode code, String info) {
                ZLLog.getInstance().d("init result. code=" + code.getCode() + ", msg=" + info);

                switch (code) {
                    // INIT_SUCCESS has no break. On a first success it logs the plugin versions
                    // from getThirdVersions, then falls into the shared init-result group so
                    // onInit still receives the flag.
                    case INIT_SUCCESS:
                        if (!isInit()) {
                            ZLLog.getInstance().important("10000026", getThirdVersions());
                        }
                    case INIT_PARAMETER_ERROR:
                    case INIT_NO_NETWORK:
                    case INIT_GET_SIG_ERROR:
                    case INIT_GET_THIRD_PLATFORM_ERROR:
                    case INIT_INITING:
                    case INIT_UNINIT:
                    case INIT_PERMISSION_ERROR:
                        // onInit is called only while isInit() is false, so a status that arrives
                        // after initialization is ignored here. The flag is the numeric code as
                        // text; a code of 5 would be sent as "5".
                        if (!isInit()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("flag", "" + code.getCode());
                            onInit(map);
                        }

                        break;

                    // The write-off notice reaches the host as an extension event with an empty
                    // map, not through onInit or onLogin.
                    case ACCOUNT_WRITE_OFF:
                        extCallBackAction("onWriteOff", new HashMap<String, String>());
                        break;

                    // A connection error reports flag "-1" instead of the numeric code and adds
                    // the raw info text as extraJson, again only before initialization has
                    // completed.
                    case CONNECT_ERROR:
                        ZLLog.getInstance().d("FennolorAboardSDK init failed!");
                        if (!isInit()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("flag", "-1");
                            map.put("extraJson", info);
                            onInit(map);
                        }
                        break;

                    // The info string carries the account JSON. onLoginSuccess parses it and
                    // reports either flag "0" or, on a parse failure, flag "-1".
                    case LOGIN_SUCCESS:
                        onLoginSuccess(code.getCode(), info);
                        break;

                    case LOGIN_FAIL:
                        // Login failure and cancel are told apart by flag: "-1" with the info text
                        // as errorMsg, or "-2" with no message.
                        HashMap<String, String> loginFailParams = new HashMap<>();
                        loginFailParams.put("flag", "-1");
                        loginFailParams.put("errorMsg", info);
                        onLogin(loginFailParams);
                        break;

                    case LOGIN_CANCEL:
                        HashMap<String, String> loginCancelParams = new HashMap<>();
                        loginCancelParams.put("flag", "-2");
                        onLogin(loginCancelParams);
                        break;

                    case CLOSE_BIND_PAGE:
                        HashMap<String, String> params=new HashMap<>();
                        // The flag here is the string form of the enum constant itself, while the
                        // init cases use getCode().
                        params.put("flag",""+ ZLSDKStatusCode.CLOSE_BIND_PAGE);
                        extCallBackAction("onBind",params);
                        break;
                    case REFRESH_ACCOUNTINFO:
                        ZLLog.getInstance().d(TAG, "sdk REFRESH_ACCOUNT_INFO");
                        // token, userid, usertype, showname and showtype are required. getString
                        // throws when one is missing, and the catch then drops the whole event
                        // with only a log line. Null or empty info is skipped without any log.
                        if (info != null && !TextUtils.isEmpty(info)) {
                            try {
                                JSONObject jsonObject = new JSONObject(info);

                                HashMap<String, String> accountMap = new HashMap<>();
                                String token = StringUtil.formatString(jsonObject.getString("token"));
                                // The token gets the fixed marker and APP_ID appended: token "t1"
                                // with APP_ID "a9" becomes "t1$sdk$1.0$a9".
                                accountMap.put("token", token + "$sdk$1.0$" + APP_ID);
                                accountMap.put("openId", StringUtil.formatString(jsonObject.getString("userid")));
                                accountMap.put("userType", StringUtil.formatString(jsonObject.getString("usertype")));
                                accountMap.put("showName", StringUtil.formatString(jsonObject.getString("showname")));
                                accountMap.put("showType", StringUtil.formatString(jsonObject.getString("showtype")));

                                String uni_userid = "";
                                // uni_userid is optional here. Without it, the map carries no
                                // userId at all, whereas onLoginSuccess falls back to userid. With
                                // it, "u7" is sent as "u7$fennolor".
                                if (jsonObject.has("uni_userid")) {
                                    uni_userid = jsonObject.getString("uni_userid");
                                    accountMap.put("userId", StringUtil.formatString(uni_userid) + "$fennolor");
                                }

                                // userData is optional and is passed through only when present.
                                if (jsonObject.has("userData")) {
                                    accountMap.put("userData", StringUtil.formatString(jsonObject.getString("userData")));
                                }

                                ZLLog.getInstance().d("REFRESH_ACCOUNT_INFO uni_userid=" + uni_userid
                                        + ",userid=" + accountMap.get("openId"));
                                extCallBackAction("onRefreshAccountInfo", accountMap);
                            } catch (Exception e) {
                                Log.w(TAG, "REFRESH_ACCOUNT_INFO", e);
                                LogUtil.e(TAG, "REFRESH_ACCOUNT_INFO data error!");
                            }
                        }
                        break;
                    case GUEST_BIND_ACCOUNT:
                        LogUtil.i(TAG, "sdk GUEST_BIND_ACCOUNT");
                        if (info != null && !TextUtils.isEmpty(info)) {
                            try {
                                // All four keys are required; a missing one throws, and the catch
                                // logs the error without calling onGuestBindAccount.
                                JSONObject jsonObject = new JSONObject(info);
                                String token = jsonObject.getString("token");
                                String openId = jsonObject.getString("openid");
                                String guestOpenid = jsonObject.getString("guestOpenid");
                                String guestToken = jsonObject.getString("guestToken");

                                HashMap<String, String> callBackParams = new HashMap<String, String>();
                                callBackParams.put("token", token != null ? token : "");
                                callBackParams.put("openid", openId != null ? openId : "");
                                callBackParams.put("guestOpenid", guestOpenid != null ? guestOpenid : "");
                                callBackParams.put("guestToken", guestToken != null ? guestToken : "");

                                ZLLog.getInstance().d("GUEST_BIND_ACCOUNT openId=" + openId
                                        + ",guestOpenid=" + guestOpenid);
                                extCallBackAction("onGuestBindAccount", callBackParams);
                            } catch (Exception e) {
                                Log.w(TAG, "GUEST_BIND_ACCOUNT", e);
                                LogUtil.e(TAG, "GUEST_BIND_ACCOUNT data error!");
                            }
                        }
                        break;
                    case BIND_FAIL:
                        // Bind failure is only logged; no callback reaches the host.
                        LogUtil.i(TAG, "sdk BIND_FAIL");
                        break;

                    case HTTP_CONNECT_STATE:
                        LogUtil.i(TAG, "sdk HTTP_CONNECT_STATE");
                        // Both url and state must be present in the JSON. A null or empty info
                        // string is skipped without any log line.
                        if (info != null) {
                            try {
                                if (!TextUtils.isEmpty(info)) {
                                    JSONObject jsonObject = new JSONObject(info);

                                    String curUrl = jsonObject.getString("url");
                                    String state = jsonObject.getString("state");

                                    HashMap<String, String> callBackParams = new HashMap<String, String>();
                                    callBackParams.put("url", curUrl != null ? curUrl : "");
                                    callBackParams.put("state", state != null ? state : "");
                                    LogUtil.i(TAG, "extCallBackAction onHttpConnectState!");
                                    extCallBackAction("onHttpConnectState", callBackParams);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "HTTP_CONNECT_STATE " + info, e);
                                LogUtil.e(TAG, "HTTP_CONNECT_STATE data error!");
                            }
                        }
                        break;
                    case CHANGE_DEVICEID_NOTICE:
                        LogUtil.i(TAG, "sdk CHANGE_DEVICEID_NOTICE");
                        // The raw info JSON is handed on; changeDeviceIdNotice does its own
                        // parsing and error handling.
                        changeDeviceIdNotice(info);
                        break;
                    case SHOW_USERCENTRICS_FIRST_LAYER:
                        // Waits for Usercentrics readiness and then shows the first layer whenever
                        // the ready callback fires, without the shouldCollectConsent check that
                        // usercentricsInit makes. This path does not call Usercentrics.initialize;
                        // that happens in the usercentricsInit action. Readiness errors are only
                        // logged.
                        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("UserCentrics")) {
                            Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>() {
                                @Override
                                public Unit invoke(UsercentricsReadyStatus usercentricsReadyStatus) {
                                    ZLLog.getInstance().d(TAG + ", Usercentrics Usercentrics.isReady usercentricsReadyStatus : " + usercentricsReadyStatus);
                                    showUsercentricsFirstLayer();
                                    return null;
                                }
                            }, new Function1<UsercentricsError, Unit>() {
                                @Override
                                public Unit invoke(UsercentricsError usercentricsError) {
                                    // errorHandler
                                    ZLLog.getInstance().d(TAG + ", Usercentrics Usercentrics.isReady usercentricsError : " + usercentricsError);
                                    return null;
                                }
                            });
                        }
                        break;
                }
            }
        };

        String strAgreementurl = FennolorUtils.getResStringByName(getActivity(),
                FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_USER_PROTOCOL_URL, "");
        // An empty or missing agreement URL is logged and setAgreementUrl is not called. When
        // present, it is set before FennoLorSDK.init runs.
        if (strAgreementurl == null || strAgreementurl.equals("")) {
            LogUtil.e(TAG, "strAgreementurl param config error");
        } else {
            FennoLorSDK.setAgreementUrl(strAgreementurl);
        }
        String isAndroid = FennolorUtils.getResStringByName(getActivity(), FennolorParametersKey.CONFIG_KEY_ARCHOSAUR_IS_ANDROID, "true");
        // The listener, credentials and both address lists go in together, and login, bind and
        // account statuses later reach this class through that listener. isAndroid is true unless
        // the resource holds something other than "true".
        FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlarr,hostarr,"true".equals(isAndroid));
        // Each system-share outcome is reported as onShareSystemSDK, with the integer flag sent as
        // text.
        ZLSystemShareManager.init(new ZLSystemShareListener() {
            @Override
            public void onListener(int flag) {
                ZLLog.getInstance().d(TAG + " ZLSystemShareManager onListener flag=" + flag);
                HashMap<String, String> resultParams = new HashMap<>();
                resultParams.put("flag", String.valueOf(flag));
                extCallBackAction("onShareSystemSDK", resultParams);
            }
        });

        boolean isSupportFirebase = FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase");
        if (isSupportFirebase) {
            // All three Firebase listener registrations share one try. If one throws, the later
            // ones are skipped, the error is logged, and init continues with the notification and
            // AppsFlyer setup.
            try {
                ZLFirebase.setActivity(getActivity());

                ZLFirebase.setFirebaseTokenRefreshListener(new ZLFirebaseInterface.TokenRefresh() {
                    @Override
                    public void onTokenRefresh(String token) {
                        // Only a non-empty token is forwarded as onRefreshFirebaseToken. The
                        // refreshFirebaseToken custom action uses the same event name but answers
                        // through the per-call callback instead.
                        if (token != null && !TextUtils.isEmpty(token)) {
                            LogUtil.i(TAG, "onRefreshFirebaseToken! token : " + token);
                            HashMap<String, String> callBackParams = new HashMap<String, String>();
                            callBackParams.put("token", token != null ? token : "");
                            extCallBackAction("onRefreshFirebaseToken", callBackParams);
                        } else {
                            LogUtil.e(TAG, "onRefreshFirebaseToken! token error!");
                        }
                    }
                });

                ZLFirebase.setFirebaseNotificationListener(new ZLFirebaseInterface.Notification() {
                    @Override
                    public void onNotification(Map<String, String> params) {
                        HashMap<String, String> callBackParams = new HashMap<String, String>();
                        // The notification data is copied into a new map and forwarded whole; a
                        // null or empty map only logs an error.
                        if (params != null && !params.isEmpty()) {
                            callBackParams.putAll(params);
                            LogUtil.i(TAG, "onFirebaseNotification! msg = " + params.toString());
                            extCallBackAction("onFirebaseNotification", callBackParams);
                        } else {
                            LogUtil.e(TAG, "onFirebaseNotification! params error!");
                        }
                    }
                });

                FirebaseInAppMessageManager.getInstance().setFirebaseInAppMessageListener(new FirebaseInAppMessageListener() {
                    @Override
                    public void onListener(final int functionCode, final String result) {
                        LogUtil.i(TAG, "sdk FirebaseInAppMessageManager onListener");
                        // Only functionCode 0 is forwarded, with the raw result under
                        // inAppMessage; other codes are ignored.
                        if (functionCode == 0){
                            HashMap<String, String> params = new HashMap<>();
                            params.put("inAppMessage", result);
                            extCallBackAction("FirebaseInAppMessaging", params);
                        }
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "FIREBASE", e);
                LogUtil.e(TAG, "init Firebase error = " + e.getMessage());
            }
        }

        ZLNotificationCheckManager.setZLNotificationSetListener(new ZLNotificationSetListener() {
            @Override
            public void onListener(int notificationSetState) {
                LogUtil.i(TAG, "sdk ZLNotificationSetListener notificationSetState: " + notificationSetState);

                HashMap<String, String> params = new HashMap<>();
                // Four states map onto two host events. Notification on or off becomes
                // ZLLocalNotificationSet with isAllowed "true" or "false". Alarm allowed or denied
                // becomes ZLNotificationAlarmPermission with flag "1" or "0". Any other state
                // sends nothing.
                if (notificationSetState == ZLNotificationCheckManager.SET_NOTIFICATION_OFF) {
                    params.put("isAllowed", "false");
                    extCallBackAction("ZLLocalNotificationSet", params);
                } else if (notificationSetState == ZLNotificationCheckManager.SET_NOTIFICATION_ON) {
                    params.put("isAllowed", "true");
                    extCallBackAction("ZLLocalNotificationSet", params);
                } else if (notificationSetState == ZLNotificationCheckManager.SET_ALARM_ALLOWED) {
                    params.put("flag", "1");
                    extCallBackAction("ZLNotificationAlarmPermission", params);
                } else if (notificationSetState == ZLNotificationCheckManager.SET_ALARM_DENIED) {
                    params.put("flag", "0");
                    extCallBackAction("ZLNotificationAlarmPermission", params);
                }
            }
        });

        ZLNotificationCheckManager.getInstance(getActivity()).setZLNotificationCheckListener(new ZLNotificationCheckListener() {
            @Override
            public void onListener(int notificationType, Map<String, String> result) {
                LogUtil.i(TAG, "sdk ZLNotificationCheckManager onListener " + notificationType + " " + result.toString());
                // The copy lets notificationType be added without touching the manager's own map.
                // Each type becomes a name, e.g. TYPE_CLICK gives "clickNotification", and an
                // unlisted type gives "unknown". All of them are sent as ZLLocalNotification.
                HashMap<String, String> params = new HashMap<>(result);

                switch (notificationType) {
                    case ZLNotificationCheckManager.TYPE_ADD:
                        params.put("notificationType", "addNotification");
                        break;
                    case ZLNotificationCheckManager.TYPE_SQL:
                        params.put("notificationType", "sqlNotification");
                        break;
                    case ZLNotificationCheckManager.TYPE_UPDATE:
                        params.put("notificationType", "updateNotification");
                        break;
                    case ZLNotificationCheckManager.TYPE_CLICK:
                        params.put("notificationType", "clickNotification");
                        break;
                    case ZLNotificationCheckManager.TYPE_DELETE:
                        params.put("notificationType", "deleteNotification");
                        break;
                    default:
                        params.put("notificationType", "unknown");
                }

                extCallBackAction("ZLLocalNotification", params);
            }
        });

        boolean isSupportAppsFlyer = FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer");
        if (isSupportAppsFlyer) {
            // AppsFlyer reuses the debug flag read at the start of initImpl, and the deep-link
            // listener is attached to the manager obtained from the Application.
            AppsFlyerManager.setDebug("true".equals(debuggable));
            AppsFlyerManager.getInstance(getActivity().getApplication()).setDeepLinkListener(new AppsFlyerListener() {
                @Override
                public void onListener(HashMap<String, String> result) {
                    if (result != null && result.size() > 0) {
                        // deepLinkData wins when both keys are present. A null or empty map, or
                        // one with neither key, sends nothing. The map is forwarded as received.
                        if (result.containsKey("deepLinkData")) {
                            extCallBackAction("onAppsFlyerDeepLink", result);
                        } else if (result.containsKey("deferredDeepLinkData")) {
                            extCallBackAction("onAppsFlyerDeferredDeepLink", result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rechecks UserCentrics support itself because it is reached from two places: the
     * SHOW_USERCENTRICS_FIRST_LAYER status and the usercentricsInit action. The banner is built
     * with null settings, and the consents from the user's response go straight to applyConsent.
     */
    private void showUsercentricsFirstLayer() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("UserCentrics")) {
            UsercentricsBanner banner = new UsercentricsBanner(getActivity(), null);
            banner.showFirstLayer(new Function1<UsercentricsConsentUserResponse, Unit>() {
                @Override
                public Unit invoke(UsercentricsConsentUserResponse usercentricsConsentUserResponse) {
                    ZLLog.getInstance().d(TAG + ", Usercentrics banner.showFirstLayer usercentricsConsentUserResponse : " + usercentricsConsentUserResponse);
                    applyConsent(usercentricsConsentUserResponse.getConsents());
                    return null;
                }
            });
        }
    }

    private void applyConsent(List<UsercentricsServiceConsent> consents) {
        // Apply the actual user consent to third party scripts
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("UserCentrics")) {
            // Only a consent whose template id equals the configured Google Analytics template id
            // is acted on; every other service consent is skipped. Firebase support is checked for
            // each matching consent, so without Firebase nothing changes.
            String templateId = FennolorUtils.getResourceValues(getActivity(),
                    FennolorParametersKey.CONFIG_KEY_USERCENTRICS_GOOGLE_ANALYTICS_TEMPLATEID, "string");
            for (UsercentricsServiceConsent consent : consents) {
                if (templateId.equals(consent.getTemplateId()) && FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")) {
                    Map<FirebaseAnalyticsManager.ConsentType, FirebaseAnalyticsManager.ConsentStatus> map = new HashMap<>();
                    ZLLog.getInstance().d("google analytics set consent status : " + consent.getStatus());
                    // One boolean drives all four Firebase consent types. A status of true grants
                    // AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA and AD_PERSONALIZATION together,
                    // and false denies all four.
                    map.put(FirebaseAnalyticsManager.ConsentType.AD_STORAGE, consent.getStatus()
                            ? FirebaseAnalyticsManager.ConsentStatus.GRANTED : FirebaseAnalyticsManager.ConsentStatus.DENIED);
                    map.put(FirebaseAnalyticsManager.ConsentType.ANALYTICS_STORAGE, consent.getStatus()
                            ? FirebaseAnalyticsManager.ConsentStatus.GRANTED : FirebaseAnalyticsManager.ConsentStatus.DENIED);
                    map.put(FirebaseAnalyticsManager.ConsentType.AD_USER_DATA, consent.getStatus()
                            ? FirebaseAnalyticsManager.ConsentStatus.GRANTED : FirebaseAnalyticsManager.ConsentStatus.DENIED);
                    map.put(FirebaseAnalyticsManager.ConsentType.AD_PERSONALIZATION, consent.getStatus()
                            ? FirebaseAnalyticsManager.ConsentStatus.GRANTED : FirebaseAnalyticsManager.ConsentStatus.DENIED);
                    FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setConsent(map);
                }
            }
        }
    }

    /**
     * Builds a JSON object mapping plugin name to version for the init-success log. Facebook,
     * Google, GooglePay, Line, Twitter and VK are queried without a support check. AppsFlyer,
     * CrashSight, Firebase, IronSource and Google Play Games are queried only when supported. A
     * failure stops further entries, but the entries added so far are still returned.
     */
    private String getThirdVersions() {
        JsonObject thirdVersionsJsonObject = new JsonObject();
        try {
            // APPS FLYER
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")) {
                thirdVersionsJsonObject.addProperty("AppsFlyer", AppsFlyerManager.getVersion());
            }

            // CrashSight
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
                thirdVersionsJsonObject.addProperty("CrashSight", CrashSightManager.getVersion(getActivity()));
            }

            // Facebook
            thirdVersionsJsonObject.addProperty("Facebook", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_FACEBOOK));

            // Firebase
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")) {
                thirdVersionsJsonObject.addProperty("FirebaseAnalytics", FirebaseInfo.getAnalyticsVersion());
                // Crashlytics is listed only when CrashSight is not supported, so at most one of
                // the two crash reporters appears in the result.
                if (!FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
                    thirdVersionsJsonObject.addProperty("FirebaseCrashlytics", FirebaseInfo.getCrashlyticsVersion());
                }
                thirdVersionsJsonObject.addProperty("FirebaseMessaging", FirebaseInfo.getMessagingVersion());
            }

            // Google
            thirdVersionsJsonObject.addProperty("Google", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_GOOGLE));

            // GooglePay
            thirdVersionsJsonObject.addProperty("GooglePay", GooglePayManager.getVersion());

            // IronSource
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
                thirdVersionsJsonObject.addProperty("IronSource", ZLIronSourceAdsManager.getVersion());
            }

            //Google Play Games
            if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleGame")){
                thirdVersionsJsonObject.addProperty("GooglePlayGames", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_GOOGLE_GAME));
            }

            //Line
            thirdVersionsJsonObject.addProperty("Line", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_LINE));

            // Twitter
            thirdVersionsJsonObject.addProperty("Twitter", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_TWITTER));

            // VK
            thirdVersionsJsonObject.addProperty("VK", ZLThirdParty.getVersion(getActivity(), ZLThirdParty.PLATFORM_VK));

        } catch (Exception e) {
            Log.w(TAG, "getThirdVersions", e);
        }
        return thirdVersionsJsonObject.toString();
    }

    @Override
    protected void doLoginImpl() {
        LogUtil.i(TAG, "user login");
        FennoLorSDK.start(getActivity());
    }

    @Override
    protected void doLogoutImpl() {
        LogUtil.i(TAG, "user logout");

        // Logout stays local: flag "0" is reported at once and FennoLorSDK is not called.
        ZLLog.getInstance().i("40000004", "{platform=fennolor}");

        HashMap<String, String> logoutParams = new HashMap<>();
        logoutParams.put("flag", "0");
        onLogout(logoutParams);
    }

    /**
     * Shared by every purchase started in doPayImpl. It passes FennoLorSDK's result map through to
     * onPay with two additions, flag and msg.
     */
    final ZLPayCallbackListener pay_listener = new ZLPayCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, HashMap<String, String> retMap) {
            HashMap<String,String> returnParams = new HashMap<>(retMap);
            // The copy keeps every key from retMap, including orderId and billId, and flag is the
            // status code's number as text.
            returnParams.put("flag",String.valueOf(code.getCode()));

            String orderid = retMap.get("orderId");
            String billid = retMap.get("billId");

            try {
                JSONObject payMsg = new JSONObject();
                // msg packs the two ids as a JSON string: orderId "o1" and billId "b2" give billid
                // "b2" and orderid "o1". A missing id is a null value, which JSONObject.put treats
                // as removing the key, so when both are missing msg is "{}".
                payMsg.put("billid",billid);
                payMsg.put("orderid",orderid);
                returnParams.put("msg",payMsg.toString());
            } catch (JSONException e) {
                ZLLog.getInstance().d(e.getMessage());
            }

            ZLLog.getInstance().d("onPay " + returnParams);
            onPay(returnParams);
        }
    };

    @Override
    protected void doPayImpl(final OrderParams orderParams) {
        LogUtil.i(TAG, "doPayImpl begin");
        try {
            // ext must be a JSON object containing NotifyUrl. Otherwise the catch reports flag "3"
            // and errorCode "3" without starting a purchase. The same happens for any exception
            // thrown by FennoLorSDK.pay itself.
            JSONObject jsonObject = new JSONObject(orderParams.getExt());
            String NotifyUrl = jsonObject.getString("NotifyUrl");
            String oldProductId = orderParams.getOldProductId();
            String oldPurchaseToken = orderParams.getOldPurchaseToken();
            if(oldProductId == null || TextUtils.isEmpty(oldProductId)){
                oldProductId = "";
            }
            // A missing or empty old purchase token is sent as an empty string, so FennoLorSDK
            // receives "" rather than null.
            if(oldPurchaseToken == null || TextUtils.isEmpty(oldPurchaseToken)){
                oldPurchaseToken = "";
            }

            // Price and server id are ints turned into text, e.g. 600 becomes "600". The literal
            // "1" goes in the fifth position, and the whole ext string travels alongside the
            // NotifyUrl taken from it. The result arrives later through pay_listener.
            FennoLorSDK.pay(getActivity(), orderParams.getProductId(), orderParams.getOrderNum(),
                    Integer.toString(orderParams.getPrice()), "1", Integer.toString(orderParams.getServerId()),
                    NotifyUrl, orderParams.getRoleId(), orderParams.getExt(), oldPurchaseToken, pay_listener);
        } catch (Exception e) {
            Log.w(TAG, "doPayImpl", e);
            LogUtil.e(TAG,"doPayImpl error!");
            HashMap<String, String> payParams = new HashMap<>();
            payParams.put("flag", "3");
            payParams.put("errorCode", "3");
            onPay(payParams);
            return;
        }

        LogUtil.i(TAG, "doPayImpl end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack _callBack) {
        LogUtil.i(TAG, "onKeyDown _actionCode " + keyCode + " " + KeyEvent.keyCodeToString(keyCode));
        // The back key returns false without calling super, so the base class never sees it; every
        // other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }else {
            return super.onKeyDown(keyCode,event,_callBack);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack _callback) {
        // The base class handles the result first; the notification manager and FennoLorSDK see it
        // afterwards.
        super.onActivityResult(requestCode, resultCode, data, _callback);

        // The notification manager runs before FennoLorSDK. If it throws, the catch also skips
        // FennoLorSDK.handleActivityResult for that result, and the exception is only logged.
        try {
            LogUtil.i(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
            ZLNotificationCheckManager.getInstance(getActivity()).onActivityResult(requestCode, resultCode, data);
            FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.w(TAG, "onActivityResult", e);
            LogUtil.e(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, SDKInterface.CompleteCallBack _callBack) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, _callBack);
        LogUtil.i(TAG, "onRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
        // Unlike onActivityResult, there is no try here, so an exception from FennoLorSDK also
        // prevents the notification manager from seeing the permission result.
        FennoLorSDK.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        ZLNotificationCheckManager.getInstance(getActivity()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches on functionName through one if-else chain, so only the first matching branch
     * runs. Plugin branches also require that plugin's support, so an action for an unsupported
     * plugin matches nothing and returns the empty default. The returned string is "" unless a
     * branch sets it. A few early exits return null instead, and checkPrediction can return "1".
     */
    @Override
    public String customAction(final String functionName, HashMap<String, String> params, final SDKInterface.CustomActionCallBack customActionCallback) {
        String result = "";
        int status = 0;

        ZLLog.getInstance().d(TAG + " customAction functionName " + functionName +
                " params " + (params == null ? "null" : params.toString()));

        if ("showUserCenter".equals(functionName)) {
            FennoLorSDK.startUserCenter();

        } else if (functionName.equals("wLogin")) {
            // The scan-code result is passed on as given; it is null when the key is absent.
            String scanCodeRes = params.get("scanCodeRes");
            FennoLorSDK.winLoginStart(scanCodeRes);

        } else if ("share2Facebook".equals(functionName)) {
            // The four share actions check params for null before calling their helper. A null map
            // only logs and sends no share event.
            if (params != null) {
                shareFB(params, customActionCallback);
            } else {
                LogUtil.e(TAG, "share2Facebook params is null");
            }

        } else if ("share2Twitter".equals(functionName)) {
            if (params != null) {
                shareTW(params, customActionCallback);
            } else {
                LogUtil.e(TAG, "share2Twitter params is null");
            }

        } else if ("share2Line".equals(functionName)) {
            if (params != null) {
                shareLine(params, customActionCallback);
            } else {
                LogUtil.e(TAG, "share2Line params is null");
            }

        } else if ("share2VK".equals(functionName)) {
            if (params != null) {
                shareVK(params, customActionCallback);
            } else {
                LogUtil.e(TAG, "share2VK params is null");
            }

        } else if ("shareSystemSDK".equals(functionName)) {
            if (params != null) {
                ZLSystemShareManager.share(getActivity(), params);
            } else {
                LogUtil.e(TAG, "shareSystemSDK params is null");
            }

        } else if ("submitAdsInfo".equals(functionName)) {
            submitAdsInfo(params);

        } else if ("SharePicture".equals(functionName)) {
            sharePicture(params, customActionCallback);

        } else if ("getChannelType".equals(functionName)) {
            // Returned synchronously as the string value of the channelType init config entry; no
            // callback is sent.
            result = getInitConfig().get("channelType").getStringValue();

        } else if ("sendFacebookEvent".equals(functionName)) {

            String eventName = params.get("eventName");
            // eventName must be non-empty. The whole params map, eventName included, is passed as
            // the event parameters.
            if (eventName != null && !TextUtils.isEmpty(eventName)) {
                LogUtil.i(TAG, "sendFacebookEvent - eventName: " + eventName + ", params: " + params.toString());
                FennoLorSDK.sendFacebookEvent(eventName, params);
            } else {
                LogUtil.e(TAG, "sendFacebookEvent error! params error!");
            }

        } else if ("setFacebookLoggerDebug".equals(functionName)) {
            String debug = params.get("debug");

            boolean isDebug = false;
            try {
                // Only a case-insensitive "true" enables debug; "yes", "1" or a missing key all
                // give false.
                isDebug = Boolean.parseBoolean(debug);
            } catch (Exception e) {
                LogUtil.e(TAG, "setFacebookLoggerDebug - debug - not convert boolean");
            }

            LogUtil.d(TAG, "setFacebookLoggerDebug is called");
            FennoLorSDK.setFacebookLoggerDebug(isDebug);

        } else if ("setFacebookAutoLogger".equals(functionName)) {
            String enabled = params.get("enabled");

            boolean isEnabled = false;
            try {
                // Same parsing rule as setFacebookLoggerDebug: only a case-insensitive "true"
                // enables the auto logger.
                isEnabled = Boolean.parseBoolean(enabled);
            } catch (Exception e) {
                LogUtil.e(TAG, "setFacebookAutoLogger - enabled - not convert boolean");
            }

            LogUtil.d(TAG, "setFacebookAutoLogger is called");
            FennoLorSDK.setFacebookAutoLogger(isEnabled);

        } else if ("getAppId".equals(functionName)) {
            // The app id is returned and, when a callback is given, also sent as onGetAppId.
            result = getAppid();
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<>();
                newParams.put("appId", String.valueOf(result));
                customActionCallback.onAction("onGetAppId", newParams);
            }

        } else if ("bind".equals(functionName)) {
            FennoLorSDK.bind(getActivity());

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "setAppsFlyerUserId".equals(functionName)) {
            LogUtil.d(TAG, "setAppsFlyerUserId is called");
            if (params != null) {
                String appsFlyerUserId = params.get("appsFlyerUserId");
                // An empty or missing user id is only logged and nothing is passed to AppsFlyer.
                if (!TextUtils.isEmpty(appsFlyerUserId)) {
                    AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerUserId(appsFlyerUserId);
                } else {
                    LogUtil.d(TAG, "setAppsFlyerUserId params error!");
                }
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "getAppsFlyerId".equals(functionName)) {
            LogUtil.d(TAG, "getAppsFlyerId is called");
            result = AppsFlyerManager.getInstance(getActivity().getApplication()).getAppsFlyerId(getActivity());
            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<>();
                newParams.put("appsFlyerId", result);
                customActionCallback.onAction("onGetAppsFlyerId", newParams);
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "setAppsFlyerBetweenSession".equals(functionName)) {
            LogUtil.d(TAG, "setAppsFlyerBetweenSession is called");
            if (params != null) {
                String seconds = params.get("seconds");
                // Missing or non-numeric seconds fall back to 5: "30" gives 30, while "abc" or a
                // missing key gives 5.
                AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerBetweenSession(strToInt(seconds, 5));
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "setAppsCurrencyCode".equals(functionName)) {
            LogUtil.d(TAG, "setAppsCurrencyCode is called");
            if (params != null) {
                String currency = params.get("currency");
                // An empty or missing currency sets "USD" instead of leaving the call out.
                if (!TextUtils.isEmpty(currency)) {
                    AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsCurrencyCode(currency);
                } else {
                    AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsCurrencyCode("USD");
                    LogUtil.d(TAG,  "setAppsCurrencyCode params error!");
                }
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "sendAppsFlyerEvent".equals(functionName)) {
            LogUtil.d(TAG, "sendAppsFlyerEvent is called start");
            // Both the event send and its callback go through runOnUiThread. When customAction is
            // called off the UI thread, it returns before the event is sent, and the result
            // reaches the caller only as onSendAppsFlyerEvent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String eventName = params.get("eventName");
                    String eventValue = params.get("eventValue");
                    AppsFlyerManager.getInstance(getActivity().getApplication()).sendAppsFlyerEvent(getActivity(), eventName, eventValue, new AppsFlyerListener() {
                        @Override
                        public void onListener(HashMap<String, String> hashMap) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (customActionCallback != null) {
                                        customActionCallback.onAction("onSendAppsFlyerEvent", hashMap);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            LogUtil.e(TAG, "sendAppsFlyerEvent is called end");

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "setAppsFlyerOutOfStore".equals(functionName)) {
            if (params != null) {
                String storeName = params.get("storeName");
                // An empty or missing storeName falls back to a fixed store name before being
                // passed on.
                if (TextUtils.isEmpty(storeName)) {
                    storeName = "Zalmemex";
                }
                AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerOutOfStore(storeName);
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")
                && "generateAppsFlyerInviteLink".equals(functionName)) {
            // params goes to AppsFlyer unchanged, and the link result is posted to the UI thread
            // before onGenerateAppsFlyerInviteLink is sent.
            AppsFlyerManager.getInstance(getActivity().getApplication()).generateAppsFlyerInviteLink(getActivity(), params, new AppsFlyerListener() {
                @Override
                public void onListener(HashMap<String, String> hashMap) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (customActionCallback != null) {
                                customActionCallback.onAction("onGenerateAppsFlyerInviteLink", hashMap);
                            }
                        }
                    });
                }
            });

        } else if ("guestQuickLogin".equals(functionName)) {
            FennoLorSDK.quickStart(getActivity());
            // "success" only means the quick login was started; the outcome arrives later through
            // the init status listener.
            result = "success";

        } else if ("autoLogin".equals(functionName)) {
            // GUEST is the default login type, and with Google Play Games supported it becomes
            // GOOGLE_GAME. As with guestQuickLogin, result only reports that the login was
            // started.
            LoginType loginType = LoginType.GUEST;

            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleGame")) {
                loginType = LoginType.GOOGLE_GAME;
            }

            FennoLorSDK.autoLogin(loginType);
            result = "success";

        } else if ("getProductPrice".equals(functionName)) {
            // Only the keys of params are used as product ids and the values are ignored, e.g.
            // {"gem_100":"", "gem_500":"x"} queries gem_100 and gem_500 in the map's iteration
            // order. The price map is copied and sent as onGetProductPrice.
            List<String> productIds = new ArrayList<>(params.keySet());

            FennoLorSDK.getProductPrice(getActivity(), productIds, new ZLPayGetPriceCallbackListener() {

                @Override
                public void onGetPriceCallBack(Map<String, String> priceMap) {
                    HashMap<String, String> newParams = new HashMap<>(priceMap);
                    customActionCallback.onAction("onGetProductPrice", newParams);
                }
            });

        } else if ("getSUBSProductPrice".equals(functionName)) {
            // Same key-as-product-id rule as getProductPrice, applied to subscription products and
            // answered as onGetSUBSProductPrice.
            List<String> productIds = new ArrayList<>(params.keySet());

            FennoLorSDK.getSUBSProductPrice(getActivity(), productIds, new ZLPayGetPriceCallbackListener() {
                @Override
                public void onGetPriceCallBack(Map<String, String> priceMap) {
                    HashMap<String, String> newParams = new HashMap<>(priceMap);
                    customActionCallback.onAction("onGetSUBSProductPrice", newParams);
                }
            });

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "sendFirebaseEvent".equals(functionName)) {
            // The Firebase analytics branches hand params to the plugin unchanged and set no
            // result, so they return "".
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(params);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "firebaseSetUserProperty".equals(functionName)) {
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserPropertyToFirebase(params);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "firebaseSetUserId".equals(functionName)) {
            FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).setUserIDToFirebase(params);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "firebaseSubscribeToTopic".equals(functionName)) {

            FirebaseMessageManager.getInstance().subscribeToTopic(params, new FirebaseMessageListener() {
                @Override
                public void onListener(final int functionCode, final String result) {
                    // Only functionCode 1 produces onFirebaseSubscribeToTopic; other codes are
                    // dropped without a log.
                    if (customActionCallback != null && functionCode == 1){
                        HashMap<String,String> map= new HashMap<>();
                        map.put("result",result);

                        customActionCallback.onAction("onFirebaseSubscribeToTopic",map);
                    }
                }
            });

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "firebaseUnsubscribeFromTopic".equals(functionName)) {
            FirebaseMessageManager.getInstance().unsubscribeFromTopic(params);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "refreshFirebaseToken".equals(functionName)) {
            FirebaseMessageManager.getInstance().getFirebaseMessageToken(new FirebaseMessageListener() {
                @Override
                public void onListener(final int functionCode, final String result) {
                    LogUtil.e(TAG, "onRefreshFirebaseToken functionCode:" + functionCode + " result: " + result);
                    // Only functionCode 0 is answered. The token is pulled from the result JSON,
                    // e.g. {"token":"abc"} gives "abc". If result is not JSON, token stays "" and
                    // the raw result is still sent.
                    if (customActionCallback != null && functionCode == 0){
                        HashMap<String,String> map = new HashMap<>();
                        String token = "";
                        try{
                            token = new JSONObject(result).optString("token", "");
                        } catch (JSONException e) {
                            Log.w(TAG, "refreshFirebaseToken " + result, e);
                        }
                        map.put("token",token);
                        map.put("result",result);
                        customActionCallback.onAction("onRefreshFirebaseToken",map);
                    }
                }
            });

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "setUserIdentifier".equals(functionName)) {
            // The crash manager's status int is returned as text, e.g. 0 becomes "0", and no
            // callback is sent. The next two branches work the same way.
            status = FirebaseCrashManager.getInstance().setUserId(params);
            result = String.valueOf(status);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "setCrashObjectValue".equals(functionName)) {
            status = FirebaseCrashManager.getInstance().setCustomCrashKey(params);
            result = String.valueOf(status);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "setCustomCrashLog".equals(functionName)) {
            status = FirebaseCrashManager.getInstance().setCustomCrashLog(params);
            result = String.valueOf(status);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Firebase")
                && "checkPrediction".equals(functionName)) {
            try {
                final String checkPredictionName = params.get("checkPredictionName");
                final String sendEventName = params.get("sendEventName");

                // Both names must be non-empty; otherwise "1" is returned at once and nothing is
                // fetched.
                if (checkPredictionName == null || checkPredictionName.equals("") ||
                        sendEventName == null || sendEventName.equals("")) {
                    LogUtil.e(TAG, "checkPrediction params error!");
                    return "1";
                }

                // getIdentifier looks up the defaults (res/xml) by name and yields 0 when nothing
                // matches. The value is passed on as it is.
                final int remote_config_defaults_id = getActivity().getResources().getIdentifier(
                        "remote_config_defaults", "xml", getActivity().getPackageName());

                FirebaseRemoteManager.getInstance().setDefaultsAsync(remote_config_defaults_id);

                FirebaseRemoteManager.getInstance().fetchAndActive(getActivity(), new FirebaseRemoteListener() {
                    @Override
                    public void onListener(final int functionCode, final String result) {
                        // The fetch outcome is only logged, and the parameter is read either way
                        // as long as functionCode is 0. Any other code ends the flow without
                        // reading the parameter or sending the event.
                        if (functionCode == 0){
                            try {
                                boolean isSuccess = new JSONObject(result).getBoolean("isSuccess");
                                if (isSuccess) {
                                    LogUtil.e(TAG, "checkPrediction get remote config fetch succeeded!");
                                } else {
                                    LogUtil.e(TAG, "checkPrediction get remote config fetch failed!");
                                }
                            } catch (JSONException e) {
                                Log.w(TAG, "checkPrediction JSONException", e);
                                LogUtil.e(TAG, "checkPrediction get remote config fetch exists json exception!");
                            }

                            Map<String, String> map = new HashMap<>();
                            map.put("paramType", "0");
                            map.put("paramKey", checkPredictionName);
                            String value = FirebaseRemoteManager.getInstance().getParam(map);
                            // Only the exact text "false" blocks the event; null, "true", "FALSE"
                            // and "0" all become "true". For example, "FALSE" fails the equals
                            // check, is replaced by "true", and the event named sendEventName is
                            // logged to Firebase.
                            if (value == null || !value.equals("false")) {
                                value = "true";
                            }

                            if (Boolean.parseBoolean(value)) {
                                LogUtil.e(TAG, "checkPrediction checkPredictionName succeeded!");
                                Map<String, String> eventParams = new HashMap<>();
                                eventParams.put("eventName", sendEventName);
                                FirebaseAnalyticsManager.getInstance(getActivity().getApplication()).logEventToFirebase(eventParams);
                            } else {
                                LogUtil.e(TAG, "checkPrediction checkPredictionName failed!");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "checkPrediction error!");
                Log.w(TAG, "checkPrediction Exception", e);
            }
            // Returns "0" right after starting the fetch, before the callback runs, and also after
            // a caught exception. This action sends no callback to the caller.
            result = "0";
        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")
                && "setCrashSightUserId".equals(functionName)) {
            String userId = params.get("userId");
            CrashSightManager.getInstance(getActivity(), true).setUserId(userId);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")
                && "crashSightSetAppVersion".equals(functionName)) {
            String appVersion = params.get("appVersion");
            CrashSightManager.getInstance(getActivity(), true).setAppVersion(appVersion);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")
                && "crashSightTestCrash".equals(functionName)) {
            String crashType = params.get("crashType");
            // A missing crashType means a Java crash. "anr" and "native" call the CrashSight test
            // helpers, and any other value, such as "java", takes the default branch.
            if (crashType == null) {
                crashType = "java";
            }

            switch (crashType) {
                case "anr":
                    CrashSightManager.getInstance(getActivity(), true).testANRCrash();
                    break;
                case "native":
                    CrashSightManager.getInstance(getActivity(), true).testNativeCrash();
                    break;
                default:
                    // The default branch throws from a new thread, so the RuntimeException goes
                    // uncaught on that thread instead of returning to the caller of customAction.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            //在子线程手动抛出一个异常
                            throw new RuntimeException("This is a Test Exception");
                        }
                    }.start();
                    break;
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")
                && "crashSightException".equals(functionName)) {
            // The four keys are removed so that only the remaining entries travel as the extra
            // data map. type becomes the name argument, and category is removed without being
            // passed. The first argument is the fixed value 4.
            String category = params.remove("category");
            String name = params.remove("type");
            String reason = params.remove("message");
            String stack = params.remove("stack");

            CrashSightManager.getInstance(getActivity(), true).postException(4, name, reason, stack, params);

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")
                && "crashSightLog".equals(functionName)) {
            String level = params.get("level");
            String tag = params.get("tag");
            String message = params.get("message");

            // A missing level becomes "5", which falls to the verbose default. "1" to "4" pick
            // error, warn, info and debug, and any other text such as "7" is also verbose.
            if (level == null) {
                level = "5";
            }

            switch (level) {
                case "1":
                    CrashSightManager.CRASHSIGHTLogUpload.e(tag, message);
                    break;
                case "2":
                    CrashSightManager.CRASHSIGHTLogUpload.w(tag, message);
                    break;
                case "3":
                    CrashSightManager.CRASHSIGHTLogUpload.i(tag, message);
                    break;
                case "4":
                    CrashSightManager.CRASHSIGHTLogUpload.d(tag, message);
                    break;
                default:
                    CrashSightManager.CRASHSIGHTLogUpload.v(tag, message);
                    break;
            }

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("UserCentrics")
                && "usercentricsInit".equals(functionName)) {
            // Initializes Usercentrics with the rule set id from a string resource. Once it is
            // ready, the first layer is shown only if consent must be collected; otherwise the
            // stored consents go straight to applyConsent. Errors are only logged.
            UsercentricsOptions options = new UsercentricsOptions();

            String ruleSetId = FennolorUtils.getResourceValues(getActivity(),
                    FennolorParametersKey.CONFIG_KEY_USERCENTRICS_RULE_SETID, "string");
            options.setRuleSetId(ruleSetId);

            Usercentrics.initialize(getActivity(), options);

            Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>() {
                @Override
                public Unit invoke(UsercentricsReadyStatus usercentricsReadyStatus) {
                    ZLLog.getInstance().d(TAG + ", Usercentrics Usercentrics.isReady usercentricsReadyStatus : " + usercentricsReadyStatus);
                    if (usercentricsReadyStatus.getShouldCollectConsent()) {
                        showUsercentricsFirstLayer();
                    } else {
                        applyConsent(usercentricsReadyStatus.getConsents());
                    }
                    return null;
                }
            }, new Function1<UsercentricsError, Unit>() {
                @Override
                public Unit invoke(UsercentricsError usercentricsError) {
                    // errorHandler
                    ZLLog.getInstance().d(TAG + ", Usercentrics Usercentrics.isReady usercentricsError : " + usercentricsError);
                    return null;
                }
            });
        } else if("isInit".equals(functionName)) {
            // Answers "0" when initialized and "-1" otherwise. The answer is returned and, when a
            // callback is given, also sent as onIsInit.
            if (isInit()) {
                result = "0";
            } else {
                result = "-1";
            }

            if (customActionCallback != null) {
                HashMap<String, String> newParams = new HashMap<>();
                newParams.put("isInit", result);
                customActionCallback.onAction("onIsInit", newParams);
            }

        } else if("setUserAuanyExtInfo".equals(functionName)) {
            // Passes only the extinfo value; a missing key sends null.
            FennoLorSDK.setUserAuanyExtInfo(params.get("extinfo"));

        } else if("testCrashlytics".equals(functionName)) {
            // Throws the same background-thread RuntimeException as the CrashSight default test,
            // but without any support check.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    //在子线程手动抛出一个异常
                    throw new RuntimeException("This is a Test Exception");
                }
            }.start();

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && "ironSourceAdvancedSettings".equals(functionName)) {
            // methodName is removed so the map passed along holds only the method's arguments.
            String methodName = params.remove("methodName");
            ZLIronSourceAdsManager.getInstance(getActivity()).advancedSettings(methodName, params, new ZLIronSourceAdvanceSettingsListener() {
                @Override
                public void onAdvanceSettingsListener(int functionCode, Map<String, String> result) {
                    // Only functionCode 1001 is forwarded, tagged with methodBackName
                    // "onSetSegment"; other codes are only logged.
                    if (functionCode == 1001) {
                        if (customActionCallback != null) {
                            HashMap<String, String> map = new HashMap<>(result);
                            map.put("methodBackName", "onSetSegment");
                            customActionCallback.onAction("onIronSourceAdvancedSettings", map);
                        }
                    } else {
                        LogUtil.i(TAG, "其它接口没有回调逻辑");
                    }
                }
            });

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && "ironSourceAddImpressionDataListener".equals(functionName)) {
            // Without a callback the action returns null and no listener is added, because
            // impression data can only be delivered through the callback.
            if (customActionCallback == null) {
                LogUtil.e(TAG,"IronSource SDK 没有设置广告类型监听回调接口");
                return null;
            }

            ZLIronSourceAdsManager.getInstance(getActivity()).addImpressionDataListener(new ZLIronSourceImpressionDataListener() {
                @Override
                public void onImpressionDataListener(Map<String, String> map) {
                    Log.w(TAG, "onImpressionDataListener: " + map.toString());
                    customActionCallback.onAction("onIronSourceAddImpressionDataListener", new HashMap<>(map));
                }
            });

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && "ironSourceInit".equals(functionName)) {
            if (customActionCallback == null) {
                LogUtil.e(TAG,"IronSource SDK 初始化没有设置广告回调接口");
                return null;
            }

            // The listener keeps this call's customActionCallback and uses it for every later ad
            // event, long after customAction has returned.
            ZLIronSourceAdsManager.getInstance(getActivity()).setAdsListener(getActivity(), new ZLIronSourceAdsListener() {
                @Override
                public void onAdsListener(String functionCode, Map<String, String> result) {
                    HashMap<String,String> map = new HashMap<>(result);
                    String functionCallBackName = "onIronSourceBanner";
                    // The ad type picks the callback name. "RewardedVideo", "Interstitial" and
                    // "OfferWall" map to their own events, and any other code, banners included,
                    // is sent as onIronSourceBanner.
                    switch (functionCode){
                        case  "RewardedVideo":
                            functionCallBackName = "onIronSourceRewardedVideo";
                            break;
                        case    "Interstitial":
                            functionCallBackName = "onIronSourceInterstitial";
                            break;
                        case    "OfferWall":
                            functionCallBackName = "onIronSourceOfferWall";
                            break;
                    }
                    customActionCallback.onAction(functionCallBackName,map);
                }
            });

            ZLIronSourceAdsManager.getInstance(getActivity()).init(getActivity());
            // The flag is set right after init is called, not when IronSource confirms it. A
            // repeated ironSourceInit calls init again.
            isIronSourceInit = true;

        } else if(FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && "ironSourceAdsShow".equals(functionName)) {
            // Returns null without showing anything until ironSourceInit has run.
            if (!isIronSourceInit) {
                LogUtil.e(TAG,"IronSource 平台的广告 SDK 还未初始化");
                return null;
            }

            String adsType = params.get("adsType");
            String adsId = params.get("adsId");
            // A missing adsType shows a rewarded video. Only "ironSourceRewardedVideo" and
            // "ironSourceInterstitial" map to their own types; any other value, e.g.
            // "ironSourceBanner" or "xyz", becomes "Banner".
            if (adsType != null) {
                switch (adsType) {
                    case "ironSourceRewardedVideo":
                        adsType = "RewardedVideo";
                        break;
                    case "ironSourceInterstitial":
                        adsType = "Interstitial";
                        break;
                    default:
                        adsType = "Banner";
                        break;
                }
            } else {
                adsType = "RewardedVideo";
            }
            ZLIronSourceAdsManager.getInstance(getActivity()).showAds(adsType, adsId);
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && "ironSourceCustomAction".equals(functionName)) {
            if (!isIronSourceInit) {
                LogUtil.e(TAG,"IronSource 平台的广告 SDK 还未初始化");
                return null;
            }

            // As with advanced settings, methodName is taken out and the rest of params are the
            // arguments. The manager's string answer is returned directly.
            String methodName = params.remove("methodName");
            result = ZLIronSourceAdsManager.getInstance(getActivity()).customAction(methodName, params);

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("GoogleReview")
                && "googleReviewInApp".equals(functionName)) {
            // Requests review info and launches the review flow only if that request succeeded.
            // Both outcomes are only logged, and customAction returns "" at once.
            final ReviewManager manager = ReviewManagerFactory.create(getActivity());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    ZLLog.getInstance().d("google review success");
                                } else {
                                    ZLLog.getInstance().d("google review not success");
                                }
                            }
                        });
                    } else {
                        // There was some problem, continue regardless of the result.
                        ZLLog.getInstance().d("google review error : " + task.getException().getMessage());
                    }
                }
            });
        }else if("openGooglePlayStore".equals(functionName)){
            // A missing or empty packageName opens the store page of this app's own package.
            String appPackageName = params.get("packageName");
            if (appPackageName == null || appPackageName.equals("")) {
                appPackageName = getActivity().getApplication().getPackageName();
                LogUtil.e(TAG, "openGooglePlayStore appPackageName param is null! new appPackageName = " + appPackageName);
            }

            FennoLorSDK.openGooglePlayStore(appPackageName);
            result = "0";
        } else if("checkAndShowNotification".equals(functionName)){
            // notificationType is removed so the remaining params describe the notification. Only
            // "addNotification" selects TYPE_ADD; any other value, or none, selects TYPE_UPDATE.
            String notificationType = params.remove("notificationType");
            if (notificationType != null && notificationType.equals("addNotification")) {
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(
                        ZLNotificationCheckManager.TYPE_ADD, params);
            } else {
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(
                        ZLNotificationCheckManager.TYPE_UPDATE, params);
            }
        } else if ("deleteAllNotificationOrAlarm".equals(functionName)) {
            ZLNotificationCheckManager.getInstance(getActivity()).deleteAllNotificationOrAlarm();
        } else if ("deleteNotificationOrAlarmByNotificationId".equals(functionName)) {
            String notificationId = params.get("notificationId");
            if (notificationId == null || notificationId.equals("")) {
                LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 为空");
                return null;
            }

            // The id must parse as an int: "12" deletes id 12, while "12a" or a value beyond int
            // range returns null without deleting anything.
            int notificationID = 0;
            try {
                notificationID = Integer.parseInt(notificationId);
            } catch (NumberFormatException e) {
                Log.w(TAG, "deleteNotificationOrAlarmByNotificationId NumberFormatException", e);
                LogUtil.e(TAG, "删除通知或者定时闹钟的通知 ID 不为整型数据");
                return null;
            }

            ZLNotificationCheckManager.getInstance(getActivity()).deleteNotificationOrAlarmByNotificationId(notificationID);
        } else if ("getDeviceId".equals(functionName)) {
            // The device-id map from FennoLorSDK is forwarded unchanged as onGetDeviceId.
            FennoLorSDK.getDeviceId(getActivity(), new ZLGetDeviceIdCallBack() {
                @Override
                public void onGetDeviceIdCallBack(HashMap<String, String> hashMap) {
                    LogUtil.e(TAG, "onGetDeviceIdCallBack get deviceId back!");
                    customActionCallback.onAction("onGetDeviceId", hashMap);
                }
            });

        } else if ("checkOwnPurchases".equals(functionName)) {
            FennoLorSDK.queryGooglePayPurchases(getActivity());

        } else if ("openNotificationsPermission".equals(functionName)) {
            // These notification and alarm actions only call the manager and set no result, so
            // they return "".
            ZLNotificationCheckManager.getInstance(getActivity()).openNotificationsPermission(getActivity());
        } else if ("areNotificationsEnabled".equals(functionName)) {
            ZLNotificationCheckManager.getInstance(getActivity()).areNotificationsEnabled();
        } else if (functionName.equals("getIsAlarmAccurateReminderPermission")) {
            ZLNotificationCheckManager.getInstance(getActivity()).getIsAlarmAccurateReminderPermission(getActivity());
        } else if (functionName.equals("openAlarmSettingPage")) {
            ZLNotificationCheckManager.getInstance(getActivity()).openAlarmSettingPage(getActivity());
        } else if ("openUrl".equals(functionName)) {
            // The browser is opened on the UI thread. The state it reports is added as flag to a
            // copy of its map, e.g. state 1 gives flag "1" alongside any keys the browser
            // returned, and the result is sent as onOpenUrl.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZLLog.getInstance().i("40000008", params.toString());
                    ZLBrowser zlBrowser = ZLBrowser.getInstance(getActivity());
                    zlBrowser.pushBuiltInBrowserWebview(params, new ZLBrowser.ZLBrowserCallback() {
                        @Override
                        public void onListener(int state, Map<String, String> map) {
                            HashMap<String, String> param = new HashMap<>();
                            if (map != null) {
                                param.putAll(map);
                            }

                            param.put("flag", "" + state);
                            customActionCallback.onAction("onOpenUrl", param);
                        }
                    });
                }
            });
        } else if ("getSdkSvnVersion".equals(functionName)) {
            result = String.valueOf(FennoLorSDK.getSdkSvnVersion(getActivity()));
        }

        // Empty unless a branch assigned it, so actions answered only by callback return "".
        return result;
    }

    //logPrint  0：表示 不打印日志   1：表示 打印日志
    //logUpload 0：表示 不上传日志   1：表示 上传日志
    //logSave   0：表示 不存储日志   1：表示 存储日志
    //logLevelStr 日志等级:debug、info、warn、error。
    private void logSetting(final String logPrint, final String logUpload, final String logSave, final String logLevelStr) {
        //使用SDK打印日志时，需要设置日志存储路径，如下
        String path = FennolorAboardSDK.this.getActivity().getExternalFilesDir("log").getAbsolutePath();
        ZLLog.getInstance().setPath(path);

        // Each switch is on only for the exact string "1"; "0", "true", null and anything else
        // turn it off.
        if ("1".equals(logPrint)) {
            ZLLog.getInstance().setPrintEnabled(true);
        } else {
            ZLLog.getInstance().setPrintEnabled(false);
        }

        if ("1".equals(logUpload)) {
            ZLLog.getInstance().setUploadEnabled(true);
        } else {
            ZLLog.getInstance().setUploadEnabled(false);
        }

        if ("1".equals(logSave)) {
            ZLLog.getInstance().setSaveEnabled(true);
        } else {
            ZLLog.getInstance().setSaveEnabled(false);
        }

        // A null level leaves the ZLLog level untouched. Any text other than "info", "warn" or
        // "error", including "debug" and unknown values such as "trace", sets DEBUG.
        if (logLevelStr != null) {
            LogLevel logLevel = LogLevel.DEBUG;
            switch (logLevelStr) {
                case "info":
                    logLevel =LogLevel.INFO;
                    break;
                case "warn":
                    logLevel =LogLevel.WARN;
                    break;
                case "error":
                    logLevel =LogLevel.ERROR;
                    break;
                case "debug":
                default:
                    break;
            }

            ZLLog.getInstance().setLogLevel(logLevel);
        }
    }

    /**
     * Returns defaultValue when number is null or not a decimal int, e.g. strToInt("7", 5) is 7
     * and strToInt("7.5", 5) is 5.
     */
    private int strToInt(String number, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            Log.w(TAG, "strToInt", e);
        }

        return result;
    }

    //分享vk
    private void shareVK(final Map<String, String> params, final SDKInterface.CustomActionCallBack customActionCallBack) {
        // Picks the share mode from shareType: empty or "0" is text and needs description, "1" is
        // image and needs imagePath, "2" is video and needs videoPath, and any other value is
        // image-text and needs both. A missing field sends onShare2VK with stateCode "-1" at once.
        // Otherwise the caller's whole params map goes to FennoLorSDK with the mode's type number,
        // and the reply is sent as onShare2VK.
        ZLLog.getInstance().d(TAG + " shareVK params " + params.toString());

        String shareType = params.get("shareType");
        String description = params.get("description");
        String imagePath = params.get("imagePath");
        String videoPath = params.get("videoPath");
        // One result map serves the whole call. It is filled either in the validation branch or in
        // the share callback.
        HashMap<String, String> resultMap = new HashMap<>();

        if (TextUtils.isEmpty(shareType) || shareType.equals("0")) {
            if (TextUtils.isEmpty(description)) {
                ZLLog.getInstance().d(TAG + " shareVK text share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "vk");
                    resultMap.put("message", "vk text share params error");
                    customActionCallBack.onAction("onShare2VK", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareVK text share params start");

                HashMap<String, String> textParams = new HashMap<>();
                textParams.put("description", description);

                // The text share passes type 3005; the image, video and image-text branches below
                // pass 3002, 3004 and 3008.
                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, 3005, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " vk text share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "vk");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2VK", resultMap);
                        }
                    }
                });
            }
        } else if (shareType.equals("1")) {
            if (TextUtils.isEmpty(imagePath)) {
                ZLLog.getInstance().d(TAG + " shareVK image share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "vk");
                    resultMap.put("message", "vk image share params error");
                    customActionCallBack.onAction("onShare2VK", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareVK image share params start");

                HashMap<String, String> imageParams = new HashMap<>();
                imageParams.put("imagePath", imagePath);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, 3002, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " vk image share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "vk");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2VK", resultMap);
                        }
                    }
                });
            }
        } else if (shareType.equals("2")) {
            if (TextUtils.isEmpty(videoPath)) {
                ZLLog.getInstance().d(TAG + " shareVK video share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "vk");
                    resultMap.put("message", "vk video share params error");
                    customActionCallBack.onAction("onShare2VK", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareVK video share params start");

                HashMap<String, String> videoParams = new HashMap<>();
                videoParams.put("videoPath", videoPath);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, 3004, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " vk video share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "vk");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2VK", resultMap);
                        }
                    }
                });
            }
        } else {
            // Reached by any shareType other than empty, "0", "1" or "2", for example "3".
            if (TextUtils.isEmpty(description) || TextUtils.isEmpty(imagePath)) {
                ZLLog.getInstance().d(TAG + " shareVK image-text share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "vk");
                    resultMap.put("message", "vk image-text share params error");
                    customActionCallBack.onAction("onShare2VK", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareVK image-text share params start");

                HashMap<String, String> imageTextParams = new HashMap<>();
                imageTextParams.put("description", description);
                imageTextParams.put("imagePath", description);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_VK, 3008, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " vk image-text share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "vk");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2VK", resultMap);
                        }
                    }
                });
            }
        }
    }

    //分享line
    private void shareLine(final Map<String, String> params, final SDKInterface.CustomActionCallBack customActionCallBack) {
        // Line has no image-text mode. An empty shareType, "0" or any value other than "1" and "2"
        // is a text share needing description, so "3" is treated as text. "1" needs imagePath and
        // "2" needs videoPath. Failures and results are sent as onShare2Line with platform "line".
        ZLLog.getInstance().d(TAG + " shareLine params " + params.toString());
        String shareType = params.get("shareType");
        String description = params.get("description");
        String imagePath = params.get("imagePath");
        String videoPath = params.get("videoPath");

        // Shared between the validation path and the share callback for this one call.
        final HashMap<String, String> resultMap = new HashMap<>();

        if (TextUtils.isEmpty(shareType) || (!shareType.equals("1") && !shareType.equals("2"))) {
            if (TextUtils.isEmpty(description)) {
                ZLLog.getInstance().d(TAG + " shareLine text share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "line");
                    resultMap.put("message", "line text share params error");
                    customActionCallBack.onAction("onShare2Line", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareLine text share params start");

                HashMap<String, String> textParams = new HashMap<>();
                textParams.put("description", description);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, 3005, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " line text share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "line");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2Line", resultMap);
                        }
                    }
                });
            }
        } else {
            if (shareType.equals("1")) {
                if (TextUtils.isEmpty(imagePath)) {
                    ZLLog.getInstance().d(TAG + " shareLine image share params is wrong");

                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", "-1");
                        resultMap.put("platform", "line");
                        resultMap.put("message", "line image share params error");
                        customActionCallBack.onAction("onShare2Line", resultMap);
                    }
                } else {
                    ZLLog.getInstance().d(TAG + " shareLine image share params start");
                    HashMap<String, String> imageParams = new HashMap<>();
                    imageParams.put("imagePath", imagePath);

                    FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, 3002, new ZLShareCallbackListener() {
                        @Override
                        public void onResponse(int stateCode, String platform, String message) {
                            ZLLog.getInstance().d(TAG + " line image share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                            if (customActionCallBack != null) {
                                resultMap.put("stateCode", String.valueOf(stateCode));
                                resultMap.put("platform", "line");
                                resultMap.put("message", message);
                                customActionCallBack.onAction("onShare2Line", resultMap);
                            }
                        }
                    });
                }
            } else if (shareType.equals("2")) {
                if (TextUtils.isEmpty(videoPath)) {
                    ZLLog.getInstance().d(TAG + " shareLine video share params is wrong");

                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", "-1");
                        resultMap.put("platform", "line");
                        resultMap.put("message", "line video share params error");
                        customActionCallBack.onAction("onShare2Line", resultMap);
                    }
                } else {
                    ZLLog.getInstance().d(TAG + " shareLine video share params start");
                    HashMap<String, String> videoParams = new HashMap<>();
                    videoParams.put("videoPath", videoPath);
                    FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_LINE, 3004, new ZLShareCallbackListener() {
                        @Override
                        public void onResponse(int stateCode, String platform, String message) {
                            ZLLog.getInstance().d(TAG + " line video share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                            if (customActionCallBack != null) {
                                resultMap.put("stateCode", String.valueOf(stateCode));
                                resultMap.put("platform", "line");
                                resultMap.put("message", message);
                                customActionCallBack.onAction("onShare2Line", resultMap);
                            }
                        }
                    });
                }
            }
        }
    }

    //分享twitter
    private void shareTW(final Map<String, String> params, final SDKInterface.CustomActionCallBack customActionCallBack) {
        // Follows the same four-mode rules as shareVK, with platform "twitter" and event
        // onShare2Twitter. A shareType such as "3" becomes an image-text share needing both
        // description and imagePath.
        ZLLog.getInstance().d(TAG + " shareTW params " + params.toString());

        String shareType = params.get("shareType");
        String description = params.get("description");
        String imagePath = params.get("imagePath");
        String videoPath = params.get("videoPath");
        HashMap<String, String> resultMap = new HashMap<>();

        if (TextUtils.isEmpty(shareType) || shareType.equals("0")) {
            if (TextUtils.isEmpty(description)) {
                ZLLog.getInstance().d(TAG + " shareTW text share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "twitter");
                    resultMap.put("message", "twitter text share params error");
                    customActionCallBack.onAction("onShare2Twitter", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareTW text share params start");

                HashMap<String, String> textParams = new HashMap<>();
                textParams.put("description", description);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, 3005, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " twitter text share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "twitter");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2Twitter", resultMap);
                        }
                    }
                });
            }
        } else if (shareType.equals("1")) {
            if (TextUtils.isEmpty(imagePath)) {
                ZLLog.getInstance().d(TAG + " shareTW image share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "twitter");
                    resultMap.put("message", "twitter image share params error");
                    customActionCallBack.onAction("onShare2Twitter", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareTW image share params start");

                HashMap<String, String> imageParams = new HashMap<>();
                imageParams.put("imagePath", imagePath);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, 3002, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " twitter image share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "twitter");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2Twitter", resultMap);
                        }
                    }
                });
            }
        } else if (shareType.equals("2")) {
            if (TextUtils.isEmpty(videoPath)) {
                ZLLog.getInstance().d(TAG + " shareTW video share params is wrong");

                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "twitter");
                    resultMap.put("message", "twitter video share params error");
                    customActionCallBack.onAction("onShare2Twitter", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareTW video share params start");

                HashMap<String, String> videoParams = new HashMap<>();
                videoParams.put("videoPath", videoPath);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, 3004, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " twitter video share stateCode: " + stateCode + " platform: " + platform + " message: " + message);

                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "twitter");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2Twitter", resultMap);
                        }
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(description) || TextUtils.isEmpty(imagePath)) {
                ZLLog.getInstance().d(TAG + " shareTW image-text share params is wrong");
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "twitter");
                    resultMap.put("message", "twitter image-text share params error");
                    customActionCallBack.onAction("onShare2Twitter", resultMap);
                }
            } else {
                ZLLog.getInstance().d(TAG + " shareTW image-text share params start");

                HashMap<String, String> imageTextParams = new HashMap<>();
                imageTextParams.put("description", description);
                imageTextParams.put("imagePath", description);

                FennoLorSDK.shareGameAppWithType(params, ThirdSDKUtils.PLATFORM_TWITTER, 3008, new ZLShareCallbackListener() {
                    @Override
                    public void onResponse(int stateCode, String platform, String message) {
                        ZLLog.getInstance().d(TAG + " twitter image-text share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                        if (customActionCallBack != null) {
                            resultMap.put("stateCode", String.valueOf(stateCode));
                            resultMap.put("platform", "twitter");
                            resultMap.put("message", message);
                            customActionCallBack.onAction("onShare2Twitter", resultMap);
                        }
                    }
                });
            }
        }
    }

    // 从主工程分享出来的facebook
    private void shareFB(final Map<String, String> params, final SDKInterface.CustomActionCallBack customActionCallBack) {

        ZLLog.getInstance().d(TAG + " shareFB params " + params.toString());
        // getOrDefault supplies the default only when a key is absent, so a missing shareType
        // means a link share ("0") and missing fields become "".
        String imageUrl = params.getOrDefault("imageUrl", "");
        String videoPath = params.getOrDefault("videoPath", "");
        String title = params.getOrDefault("title", "");
        String description = params.getOrDefault("description", "");
        String targetUrl = params.getOrDefault("targetUrl", "");
        String shareType = params.getOrDefault("shareType", "0");

        ZLLog.getInstance().d(TAG + " share FB");

        // Unlike the other share helpers, only these five keys are forwarded, not the caller's
        // whole map.
        HashMap<String, String> shareMap = new HashMap<>();
        shareMap.put("imageUrl", imageUrl);
        shareMap.put("videoPath", videoPath);
        shareMap.put("title", title);
        shareMap.put("description", description);
        shareMap.put("targetUrl", targetUrl);

        final HashMap<String,String> resultMap = new HashMap<>();
        // Link shares need targetUrl, image shares need imageUrl and video shares need videoPath;
        // the type numbers passed are 3000, 3002 and 3004.
        switch (shareType) {
            case "0":
                if (targetUrl == null || targetUrl.equals("")) {
                    ZLLog.getInstance().d(TAG + " share FB params error");
                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", "-1");
                        resultMap.put("platform", "facebook");
                        resultMap.put("message", "facebook link share params error");
                        customActionCallBack.onAction("onShare2Facebook", resultMap);
                    }
                } else {
                    FennoLorSDK.shareGameAppWithType(shareMap, ThirdSDKUtils.PLATFORM_FB, 3000, new ZLShareCallbackListener() {
                        @Override
                        public void onResponse(int stateCode, String platform, String message) {

                            ZLLog.getInstance().d(TAG + " facebook link share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                            if (customActionCallBack != null) {
                                resultMap.put("stateCode", String.valueOf(stateCode));
                                resultMap.put("platform", "facebook");
                                resultMap.put("message", message);
                                customActionCallBack.onAction("onShare2Facebook", resultMap);
                            }
                        }
                    });
                }
                break;
            case "1":
                if (imageUrl == null || imageUrl.equals("")) {
                    ZLLog.getInstance().d(TAG + " share FB params error");
                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", "-1");
                        resultMap.put("platform", "facebook");
                        resultMap.put("message", "facebook image share params error");
                        customActionCallBack.onAction("onShare2Facebook", resultMap);
                    }
                } else {
                    FennoLorSDK.shareGameAppWithType(shareMap, ThirdSDKUtils.PLATFORM_FB, 3002, new ZLShareCallbackListener() {
                        @Override
                        public void onResponse(int stateCode, String platform, String message) {
                            ZLLog.getInstance().d(TAG + " facebook image share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                            if (customActionCallBack != null) {
                                resultMap.put("stateCode", String.valueOf(stateCode));
                                resultMap.put("platform", "facebook");
                                resultMap.put("message", message);
                                customActionCallBack.onAction("onShare2Facebook", resultMap);
                            }
                        }
                    });
                }
                break;
            case "2":
                if (videoPath == null || videoPath.equals("")) {
                    ZLLog.getInstance().d(TAG + " share FB params error");
                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", "-1");
                        resultMap.put("platform", "facebook");
                        resultMap.put("message", "facebook video share params error");
                        customActionCallBack.onAction("onShare2Facebook", resultMap);
                    }
                } else {
                    FennoLorSDK.shareGameAppWithType(shareMap, ThirdSDKUtils.PLATFORM_FB, 3004, new ZLShareCallbackListener() {
                        @Override
                        public void onResponse(int stateCode, String platform, String message) {

                            ZLLog.getInstance().d(TAG + " facebook video share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                            if (customActionCallBack != null) {
                                resultMap.put("stateCode", String.valueOf(stateCode));
                                resultMap.put("platform", "facebook");
                                resultMap.put("message", message);
                                customActionCallBack.onAction("onShare2Facebook", resultMap);
                            }
                        }
                    });
                }
                break;
            // Any other shareType, e.g. "3", is answered with stateCode "-1", and no share is
            // attempted.
            default:
                ZLLog.getInstance().d(TAG + " share facebook type error, type:" + shareType);
                if (customActionCallBack != null) {
                    resultMap.put("stateCode", "-1");
                    resultMap.put("platform", "facebook");
                    resultMap.put("message", "facebook share type is error");
                    customActionCallBack.onAction("onShare2Facebook", resultMap);
                }
                break;
        }
    }

    // 从主工程分享出来的系统分享
    private void sharePicture(final Map<String, String> params, final SDKInterface.CustomActionCallBack customActionCallBack) {
        // Reads the caller's keys under different names: picture_path, describe and linkUrl become
        // imageUrl, description and targetUrl.
        ZLLog.getInstance().d(TAG + " sharePicture params " + params.toString());
        String platform = params.get("platform");                   //分享的平台(FaceBook)
        String imageUrl = params.get("picture_path");               //图片的url
        String title = params.get("title");                         //分享的标题
        // A missing title is replaced by the app label. If that lookup fails, the title stays null
        // and the check below rejects the call.
        if (title == null) {
            title = getApplicationName();
        }
        String description = params.get("describe");                //分享的描述内容
        String targetUrl = params.get("linkUrl");                   //点击图片出现在百页窗浏览器中的url

        ZLLog.getInstance().d(TAG + " share app");

        HashMap<String, String> shareMap = new HashMap<>();

        final HashMap<String,String> resultMap = new HashMap<>();
        // All five values must be non-empty; otherwise onSharePicture is sent with platform "none"
        // and stateCode "-1".
        if (platform == null || platform.equals("")
                || imageUrl == null || imageUrl.equals("")
                || title == null || title.equals("")
                || description == null || description.equals("")
                || targetUrl == null || targetUrl.equals("")) {

            ZLLog.getInstance().d(TAG + " share params error");
            if (customActionCallBack != null) {
                resultMap.put("stateCode", "-1");
                resultMap.put("platform", "none");
                resultMap.put("message", "share params is error");
                customActionCallBack.onAction("onSharePicture", resultMap);
            }
        } else{
            shareMap.put("imageUrl", imageUrl);
            shareMap.put("title", title);
            shareMap.put("description", description);
            shareMap.put("targetUrl", targetUrl);

            // platform is passed straight through as the share target. In the callback, the
            // platform parameter shadows the local one, so the reply reports the platform
            // FennoLorSDK names.
            FennoLorSDK.shareGameAppWithType(shareMap, platform, 3002, new ZLShareCallbackListener() {
                @Override
                public void onResponse(int stateCode, String platform, String message) {
                    ZLLog.getInstance().d(TAG + " share picture share stateCode: " + stateCode + " platform: " + platform + " message: " + message);
                    if (customActionCallBack != null) {
                        resultMap.put("stateCode", String.valueOf(stateCode));
                        resultMap.put("platform", platform);
                        resultMap.put("message", message);
                        customActionCallBack.onAction("onSharePicture", resultMap);
                    }
                }
            });
        }
    }

    /**
     * Returns the app's label from the PackageManager, or null when the package lookup fails.
     */
    private String getApplicationName() {
        String applicationName = null;

        LogUtil.i(TAG, "getApplicationName ");
        try {
            PackageManager pm = getActivity().getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(getActivity().getPackageName(), 0);

            if (null != appinfo) {
                applicationName = (String) pm.getApplicationLabel(appinfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getApplicationName NameNotFoundException", e);
        }

        return applicationName;
    }

    private void submitAdsInfo(Map<String, String> params) {
        LogUtil.i(TAG, "submitAdsInfo params " + params.toString());

        String type = params.get("type");
        String price = params.get("price");

        //上报fb广告专用函数
        if (type != null && !type.equals("")) {
            if (price == null || price.equals("")) {
                FennoLorSDK.addLoggerWihtFaceBook(type, null);
            } else {
                Map<String, String> logparam=new HashMap<String, String>();
                logparam.put("price",price);
                FennoLorSDK.addLoggerWihtFaceBook(type, logparam);
            }
        }
    }

    /**
     * Handles a device-id change reported by FennoLorSDK. It pushes the new and cached ids into
     * DaiZong, sends the DaiZong activation and step logs again, and, with AppsFlyer supported,
     * reports the AppsFlyer id and sets the AppsFlyer user id to the new device id. Everything
     * after the empty check sits in one try, so the first failure skips all later steps.
     */
    private void changeDeviceIdNotice(final String deviceIdInfo) {
        LogUtil.i(TAG, "changeDeviceIdNotice ");
        if (deviceIdInfo == null || TextUtils.isEmpty(deviceIdInfo)) {
            LogUtil.e(TAG, "changeDeviceIdNotice deviceIdInfo error!");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(deviceIdInfo);
            String curDeviceId = jsonObject.getString("curDeviceId");
            String cacheDeviceId = jsonObject.getString("cacheDeviceId");
            // An empty curDeviceId is only logged; the steps below still run with the empty value.
            if (TextUtils.isEmpty(curDeviceId)) {
                LogUtil.e(TAG, "changeDeviceIdNotice curDeviceId error!");
            }

            Class<?> daizongClass = Class.forName("com.fennolor.daizong.DaiZong");
            if (daizongClass != null) {
                // Every declared method whose signature text contains reSetDeviceId is invoked
                // with the two ids. The Class object is passed as the receiver, which
                // Method.invoke ignores for static methods.
                for (Method method : daizongClass.getDeclaredMethods()) {
                    String methodSignature = method.toString();
                    if (methodSignature.contains("reSetDeviceId")) {
                        method.invoke(daizongClass, curDeviceId, cacheDeviceId);
                        LogUtil.i(TAG, "changeDeviceIdNotice invoke methodName = " + methodSignature);
                    }
                }
            } else {
                LogUtil.e(TAG, "changeDeviceIdNotice daizong class not find");
            }

            //重新激活
            DaiZong.dzLogDeviceActive("2", "", "");
            //吸量上报
            DaiZong.dzLogStepLogReport("1002", "", "");

            //适配 AppsFlyer
            boolean isSupportAppsFlyer = FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer");
            // Reached only after the DaiZong activation and step logs have been sent. The
            // AppsFlyer id is reported to DaiZong first, and then the AppsFlyer user id is set to
            // curDeviceId.
            if (isSupportAppsFlyer) {
                DaiZong.dzLogAdDeviceId(AppsFlyerManager.getInstance(getActivity().getApplication()).getAppsFlyerId(getActivity()), "");
                //binding the id AppsFlyer
                AppsFlyerManager.getInstance(getActivity().getApplication()).setAppsFlyerUserId(curDeviceId);
            }
        } catch (NoSuchMethodError | NoClassDefFoundError | Exception | UnsatisfiedLinkError e) {
            // The catch also takes NoSuchMethodError, NoClassDefFoundError and
            // UnsatisfiedLinkError, so a missing or mismatched DaiZong library ends in a log line
            // here rather than propagating out of the status listener.
            Log.w(TAG, "", e);
            LogUtil.w(TAG, "changeDeviceIdNotice call daizong error!");
        }
    }

    /**
     * Turns the LOGIN_SUCCESS payload into onLogin with flag "0". The account data is a JSON
     * string nested under accountinfo, so it is parsed twice.
     */
    private void onLoginSuccess(int code, String paramStr) {
        ZLLog.getInstance().d("onLoginSuccess code: " + code);
        try {
            JSONObject jo = new JSONObject(paramStr);
            JSONObject accountInfo = new JSONObject(jo.getString("accountinfo"));
            String token = accountInfo.getString("token");
            String userId;
            // uni_userid takes precedence over userid for userId, e.g. "u7" becomes "u7$fennolor".
            // openId is always the plain userid.
            if (accountInfo.has("uni_userid")) {
                userId = accountInfo.getString("uni_userid");
            } else {
                userId = accountInfo.getString("userid");
            }

            HashMap<String, String> loginParams = new HashMap<>();
            // Example: {"accountinfo":"{\"token\":\"t1\",\"userid\":\"42\"}"} gives userId
            // "42$fennolor", openId "42", and a token of "t1$sdk$1.0$" followed by
            // getChannelAppid().
            loginParams.put("flag", "0");
            loginParams.put("userId", userId + "$fennolor");
            loginParams.put("token", token + "$sdk$1.0$" + getChannelAppid());
            loginParams.put("openId", accountInfo.getString("userid"));

            onLogin(loginParams);
        } catch (Exception e) {
            // Any parse error, including a missing token or userid, becomes flag "-1" with a fixed
            // errorMsg rather than the exception text.
            HashMap<String, String> loginParams = new HashMap<>();
            loginParams.put("flag", "-1");
            loginParams.put("errorMsg", "login failed!");
            onLogin(loginParams);

            Log.w(TAG, "onLoginSuccess", e);
        }
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack _callBack) {
        super.onPause(_callBack);
        LogUtil.i(TAG, " onPause ");

        // IronSource is paused whenever the plugin is supported, even if ironSourceInit never ran;
        // onDestroy, by contrast, also checks isIronSourceInit.
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
            ZLIronSourceAdsManager.getInstance(getActivity()).onPause(getActivity());
        }
    }

    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack _callBack) {
        super.onNewIntent(intent, _callBack);
        LogUtil.i(TAG, " onNewIntent ");
        // The notification manager receives each new intent directly. With AppsFlyer supported,
        // the activity's intent is also replaced, so the getIntent call in onResume then sees this
        // intent instead of the launch one.
        ZLNotificationCheckManager.getInstance(getActivity()).onNewIntent(intent);

        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("AppsFlyer")) {
            getActivity().setIntent(intent);
        }
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack _callBack) {
        super.onResume(_callBack);
        LogUtil.i(TAG, " onResume ");

        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")) {
            ZLIronSourceAdsManager.getInstance(getActivity()).onResume(getActivity());
        }
        // The notification manager gets the activity's current intent on every resume. That is the
        // launch intent unless onNewIntent replaced it.
        ZLNotificationCheckManager.getInstance(getActivity()).onResume(getActivity(), getActivity().getIntent());
    }

    @Override
    public void onDestroy(SDKInterface.CompleteCallBack _completeCallBack) {
        super.onDestroy(_completeCallBack);
        LogUtil.i(TAG, " onDestroy ");

        // The banner is detached only when ironSourceInit has run, while notification resources
        // are shut down on every destroy.
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("IronSource")
                && isIronSourceInit) {
            ZLIronSourceAdsManager.getInstance(getActivity()).destroyAndDetachBanner();
        }

        ZLNotificationCheckManager.getInstance(getActivity()).shutdownResource();
    }
}
