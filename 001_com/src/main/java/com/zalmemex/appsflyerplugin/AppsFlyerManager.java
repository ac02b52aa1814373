/*
 * Wraps the AppsFlyer SDK in a lazily created singleton and passes attribution, deep-link, event
 * and invite-link results to AppsFlyerListener callbacks as string maps. getInstance probes for
 * the SDK class; if found, the constructor reads a dev key from a string resource, subscribes to
 * deep links, registers a conversion listener and starts the SDK. Direct and deferred deep-link
 * results are cached in two fields so setDeepLinkListener can replay them to a listener set later.
 * The static isSupportAppsFlyer flag, set in getInstance, makes most instance methods return early
 * when the SDK is missing.
 */
package com.zalmemex.appsflyerplugin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.zalmemex.appsflyerplugin.listeners.AppsFlyerListener;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppsFlyerManager {

    private static final String TAG = "AppsFlyerManager";

    private static volatile AppsFlyerManager single;

    /**
     * Receives both direct and deferred deep-link maps; while it is null, results are only cached
     * in the two map fields.
     */
    private AppsFlyerListener mDeepLinkListener;

    /**
     * Latest direct deep link under key "deepLinkData"; replaced by a new map on each result.
     */
    private HashMap<String, String> mDeepLinkMap;

    /**
     * Deferred deep-link data from a first non-organic launch, stored under key
     * "deferredDeepLinkData" as a JSON string.
     */
    private HashMap<String, String> mDelayDeepLinkMap;

    /**
     * Static and read by the SDK-facing instance methods; it stays false until getInstance has
     * found the SDK class.
     */
    private static boolean isSupportAppsFlyer;

    private AppsFlyerManager()
    {

    }

    /**
     * An empty or missing dev key skips all SDK setup, so no deep-link or conversion callbacks are
     * registered and only an error is logged.
     */
    private AppsFlyerManager(Application application){
        final String devKey = getResourceValues(application.getApplicationContext(), "AppsFlyer_devKey", "string");
        if (devKey != null && !TextUtils.isEmpty(devKey)) {
            AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
                @Override
                public void onDeepLinking(DeepLinkResult deepLinkResult) {
                    ZLLog.getInstance().d("60000018", deepLinkResult.toString());
                    // Only a FOUND status with a non-null deep link is forwarded; not-found and
                    // error results are just logged.
                    if (deepLinkResult.getStatus() != DeepLinkResult.Status.FOUND) {
                        return;
                    }
                    DeepLink deepLink = deepLinkResult.getDeepLink();
                    if (deepLink == null) {
                        return;
                    }

                    // A fresh map per result, so a map already handed to a listener is not changed
                    // by later results.
                    mDeepLinkMap = new HashMap<>();
                    mDeepLinkMap.put("deepLinkData", deepLink.toString());
                    if( mDeepLinkListener != null )
                    {
                        mDeepLinkListener.onListener(mDeepLinkMap);
                    }
                }
            });
            AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                    ZLLog.getInstance().d("60000020", conversionDataMap.toString());
                    try {
                        // Deferred data is forwarded only when af_status is "Non-organic" and
                        // is_first_launch prints as "true"; if either key is absent,
                        // requireNonNull throws and the catch below logs it, so nothing is
                        // delivered.
                        if(!"Non-organic".equals(Objects.requireNonNull(conversionDataMap.get("af_status")).toString()))
                        {
                            return;
                        }
                        if(!"true".equals(Objects.requireNonNull(conversionDataMap.get("is_first_launch")).toString()))
                        {
                            return;
                        }

                        mDelayDeepLinkMap = new HashMap<String, String>();

                        // Optional keys missing from the conversion data become "". For example
                        // {af_status: Non-organic, is_first_launch: true, campaign: spring} yields
                        // JSON with campaign "spring" and the other seven optional keys as "".
                        JSONObject deepLinkJson = new JSONObject();
                        deepLinkJson.put("af_status", Objects.requireNonNull(conversionDataMap.get("af_status")).toString());
                        deepLinkJson.put("is_first_launch", Objects.requireNonNull(conversionDataMap.get("is_first_launch")).toString());
                        deepLinkJson.put("af_channel", (conversionDataMap.get("af_channel") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("af_channel")).toString());
                        deepLinkJson.put("af_referrer_uid", (conversionDataMap.get("af_referrer_uid") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("af_referrer_uid")).toString());
                        deepLinkJson.put("campaign", (conversionDataMap.get("campaign") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("campaign")).toString());
                        deepLinkJson.put("click_time", (conversionDataMap.get("click_time") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("click_time")).toString());
                        deepLinkJson.put("install_time", (conversionDataMap.get("install_time") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("install_time")).toString());
                        deepLinkJson.put("media_source", (conversionDataMap.get("media_source") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("media_source")).toString());
                        deepLinkJson.put("shortlink", (conversionDataMap.get("shortlink") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("shortlink")).toString());
                        deepLinkJson.put("af_game_ext", (conversionDataMap.get("af_game_ext") == null) ? "" : Objects.requireNonNull(conversionDataMap.get("af_game_ext")).toString());
                        mDelayDeepLinkMap.put("deferredDeepLinkData", deepLinkJson.toString());
                        if( mDeepLinkListener != null )
                        {
                            mDeepLinkListener.onListener(mDelayDeepLinkMap);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.w(TAG, "onConversionDataSuccess exists exception", ex);
                    }
                }

                @Override
                public void onConversionDataFail(String error) {
                    ZLLog.getInstance().d("60000019", error);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    ZLLog.getInstance().d("60000022", "");
                    ZLLog.getInstance().d(TAG + " - onAppOpenAttribution : " + map);
                }

                @Override
                public void onAttributionFailure(String error) {
                    ZLLog.getInstance().d("60000021", error);
                }
            }, application);

            // The calls run in this order: deep-link subscription, init with the conversion
            // listener, then start. The SDK debug log is always switched on here, independent of
            // setDebug.
            AppsFlyerLib.getInstance().start(application);
            AppsFlyerLib.getInstance().setDebugLog(true);
            ZLLog.getInstance().i("60000004", "");
        } else {
            ZLLog.getInstance().e("60000002", "");
        }
    }

    /**
     * Looks up a resource by name in the app's own package. getIdentifier returns 0 for an unknown
     * name and reading id 0 throws, so a missing resource yields "" through the catch; a defType
     * other than "string" or "integer" also yields "".
     */
    private static String getResourceValues(Context context, String key, String defType) {
        String value = "";
        try {
            int resourceId = context.getResources().getIdentifier(key, defType, context.getPackageName());
            if (defType.equals("string")) {
                value = context.getResources().getString(resourceId);
            }

            if (defType.equals("integer")) {
                value = String.valueOf(context.getResources().getInteger(resourceId));
            }
        } catch (Exception e) {
            Log.e(TAG, "getResourceValues Exception", e);
        }
        return value;
    }

    public static AppsFlyerManager getInstance(Application application)
    {
        // Double-checked locking on the volatile field; the second check stops two threads that
        // both saw null from each building an instance. Only the first call's application is used.
        if( single == null)
        {
            synchronized (AppsFlyerManager.class)
            {
                if( single == null)
                {
                    ZLLog.getInstance().i("60000001", "");
                    try
                    {
                        // Class.forName throws ClassNotFoundException when the SDK is not on the
                        // classpath; the catch then builds an instance that registers nothing and
                        // leaves isSupportAppsFlyer false.
                        Class.forName("com.appsflyer.AppsFlyerLib");
                        // The flag is set before the volatile instance is published, so a thread
                        // that sees the instance sees the flag too.
                        isSupportAppsFlyer = true;
                        single = new AppsFlyerManager(application);
                    }
                    catch (Exception ex)
                    {
                        Log.e("", "", ex);
                        isSupportAppsFlyer = false;
                        single = new AppsFlyerManager();
                        ZLLog.getInstance().e("60000003", ex);
                    }
                }
            }
        }
        return single;
    }

    public static String getVersion()
    {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    /**
     * Only toggles printing in the log wrapper; the SDK's own debug log is not changed.
     */
    public static void setDebug(boolean debug)
    {
        ZLLog.getInstance().setPrintEnabled(debug);
    }


    /**
     * Replays cached results at once, direct deep link first and deferred data second, so a
     * listener set late still receives what arrived earlier. Unlike the other instance methods it
     * does not check isSupportAppsFlyer.
     */
    public void setDeepLinkListener(AppsFlyerListener deepLinkListener)
    {
        mDeepLinkListener = deepLinkListener;

        if( mDeepLinkMap != null )
        {
            mDeepLinkListener.onListener(mDeepLinkMap);
        }
        if( mDelayDeepLinkMap != null )
        {
            mDeepLinkListener.onListener(mDelayDeepLinkMap);
        }
    }

    public void setAppsFlyerUserId(String userId)
    {
        if(!isSupportAppsFlyer)
        {
            return;
        }
        ZLLog.getInstance().d("60000005", "{userid=" + userId +"}");
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Returns "" instead of an id when the SDK is absent, so callers must read "" as no id.
     */
    public String getAppsFlyerId(Context context)
    {
        if(!isSupportAppsFlyer)
        {
            return "";
        }
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * The time is passed unchanged to setMinTimeBetweenSessions.
     */
    public void setAppsFlyerBetweenSession(int time)
    {
        if(!isSupportAppsFlyer)
        {
            return;
        }
        ZLLog.getInstance().d("60000014", "" + time);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(time);
    }

    public void setAppsCurrencyCode(String currencyCode)
    {
        if(!isSupportAppsFlyer)
        {
            return;
        }
        ZLLog.getInstance().d("60000015", currencyCode);
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
    }

    public void sendAppsFlyerEvent(Context context, String eventName, String eventValue, AppsFlyerListener listener)
    {
        if (!isSupportAppsFlyer) {
            return;
        }

        ZLLog.getInstance().d(TAG + " - sendAppsFlyerEvent eventName : " + eventName);
        // 判断eventName, eventValue 合法性
        if( !TextUtils.isEmpty(eventName) ) {
            // An empty value or "[]" becomes "{}", so the event is sent with no values; an empty
            // eventName sends nothing and never calls the listener.
            if( TextUtils.isEmpty(eventValue) || eventValue.equals("[]") ) {
                eventValue = "{}";
            }
            ZLLog.getInstance().d("60000006", "{name="+eventName+",value="+eventValue+"}");
            try {
                // 将 eventValue 改成 map类型
                JSONObject valueObject = new JSONObject(eventValue);
                // Every value is read with getString, so {"level":3,"win":true} becomes
                // {level="3", win="true"}. Text that is not a JSON object, such as "[1]", makes
                // the JSONObject constructor throw; the catch logs it and the listener is not
                // called.
                Map<String, Object> eventValues = new HashMap<>();
                for( Iterator<String> iter = valueObject.keys(); iter.hasNext();)
                {
                    String key = iter.next();
                    eventValues.put(key, valueObject.getString(key));
                }
                // 发送事件
                AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        ZLLog.getInstance().d("60000009", "");

                        // The listener gets state "0" on success, or state "-1" with errorCode and
                        // errorMsg on failure.
                        if( listener != null ) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("state", "0");
                            listener.onListener(map);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc) {
                        ZLLog.getInstance().d("60000007", "{msg="+errorDesc+"}");
                        if( listener != null ) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("state", "-1");
                            map.put("errorCode", String.valueOf(errorCode));
                            map.put("errorMsg", errorDesc);
                            listener.onListener(map);
                        }
                    }
                });
            } catch (Exception ex) {
                ZLLog.getInstance().e("60000008", ex);
            }
        }
    }

    public void setAppsFlyerOutOfStore(String storeId)
    {
        if(!isSupportAppsFlyer)
        {
            return;
        }
        ZLLog.getInstance().d("60000016", storeId);
        AppsFlyerLib.getInstance().setOutOfStore(storeId);
    }

    /**
     * Results come back under "flag": 0 with inviteUrl on success, 1 with errorMsg when generation
     * fails, 2 when the SDK is absent, 3 when parameters is null or oneLinkId is empty.
     */
    public void generateAppsFlyerInviteLink(Context context, HashMap<String, String> parameters, AppsFlyerListener listener)
    {
        if( !isSupportAppsFlyer )
        {
            if( listener != null ) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "" + 2);
                listener.onListener(map);
            }
            return;
        }

        if( parameters == null )
        {
            ZLLog.getInstance().d("60000011", "");
            if ( listener != null ) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "" + 3);
                listener.onListener(map);
            }
            return;
        }
        ZLLog.getInstance().d("60000010", "{params=" + parameters + "}");
        // Recognised keys are removed from the caller's map as they are read, so this call changes
        // it. Whatever is left goes to addParameters: {oneLinkId=abc, channel=x, level=5} sets the
        // channel and adds only level=5.
        String oneLinkId = parameters.remove("oneLinkId");
        if( TextUtils.isEmpty(oneLinkId) == false ) {
            // The OneLink id is set on the SDK before generateInviteUrl creates the generator.
            AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
            String linkCommand;

            linkCommand = parameters.remove("channel");
            // Empty values are skipped, leaving that generator setting untouched; the same rule
            // holds for each key below.
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setChannel(linkCommand);
            }

            linkCommand = parameters.remove("campaign");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setCampaign(linkCommand);
            }

            linkCommand = parameters.remove("referrerId");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setReferrerUID(linkCommand);
            }

            linkCommand = parameters.remove("referrerName");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setReferrerName(linkCommand);
            }

            linkCommand = parameters.remove("referrerImageURL");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setReferrerImageURL(linkCommand);
            }

            linkCommand = parameters.remove("referrerCustomerId");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setReferrerCustomerId(linkCommand);
            }

            linkCommand = parameters.remove("brandDomain");
            if (TextUtils.isEmpty(linkCommand) == false) {
                linkGenerator.setBrandDomain(linkCommand);
            }

            if (parameters.size() > 0) {
                linkGenerator.addParameters(parameters);
            }

            linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(String inviteUrl) {
                    ZLLog.getInstance().d("60000013", "{inviteurl=" + inviteUrl + "}");
                    if (listener != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("flag", "" + 0);
                        map.put("inviteUrl", inviteUrl);
                        listener.onListener(map);
                    }
                }

                @Override
                public void onResponseError(String errorMsg) {
                    ZLLog.getInstance().d("60000012", "{msg=" + errorMsg + "}");
                    if (listener != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("flag", "" + 1);
                        map.put("errorMsg", errorMsg);
                        listener.onListener(map);
                    }
                }
            });
        }
        else
        {
            if (listener != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("flag", "" + 3);
                listener.onListener(map);
            }
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        if (!isSupportAppsFlyer) {
            return;
        }
        ZLLog.getInstance().d("60000017", token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
