/*
 * Wraps the IronSource mediation SDK behind one shared instance. init reads the app key from a
 * string resource and registers a single ad listener. showAds and customAction map string names
 * onto SDK ad units and calls. The SDK's ad events return to the game's listener as an ad-type
 * name plus a map of event and placement. Each getInstance and setAdsListener call replaces the
 * held Activity, and showAds uses the latest one.
 */
package com.zalmemex.ads;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.zalmemex.ads.listeners.ZLIronSourceAdsListener;
import com.zalmemex.ads.listeners.ZLIronSourceAdvanceSettingsListener;
import com.zalmemex.ads.listeners.ZLIronSourceImpressionDataListener;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads through the mediation SDK: init with the game's app key (IronSource_appKey), show by type and
 * placement, and the SDK's events handed to the game's listener.
 */
public class ZLIronSourceAdsManager {
    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a partly built
     * instance.
     */
    private static volatile ZLIronSourceAdsManager single;
    private Activity mActivity;
    private ZLIronSourceAdsListener mAdsListener;

    private ZLIronSourceAdsManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only the first call builds the instance, but every call replaces the stored activity with
     * the one passed in.
     */
    public static ZLIronSourceAdsManager getInstance(Activity activity) {
        if (single == null) {
            synchronized (ZLIronSourceAdsManager.class) {
                if (single == null) {
                    single = new ZLIronSourceAdsManager(activity);
                }
            }
        }
        single.mActivity = activity;
        return single;
    }

    public static String getVersion() {
        return IronSource.VERSION;
    }

    /**
     * Only one listener is held; a new call replaces it and the activity.
     */
    public void setAdsListener(Activity activity, ZLIronSourceAdsListener listener) {
        mActivity = activity;
        mAdsListener = listener;
    }

    public void init(Activity activity) {
        // getIdentifier returns 0 when no string resource IronSource_appKey exists; init then goes
        // ahead with an empty key instead of failing here.
        int id = activity.getResources().getIdentifier("IronSource_appKey", "string", activity.getPackageName());
        String appKey = id == 0 ? "" : activity.getString(id);
        ZLLog.getInstance().i("90000001", "{appKey=" + appKey + "}");
        // The listener field is read when each event arrives, so setAdsListener may come before or
        // after init; with no listener set, events are only logged.
        IronSource.init(activity, appKey, new IronSource.AdListener() {
            @Override
            public void onAdEvent(IronSource.AdUnit adUnit, String event, String placement) {
                Map<String, String> result = new HashMap<>();
                result.put("event", event);
                result.put("placement", placement);
                ZLLog.getInstance().d("90000002", adUnit + " " + result);
                if (mAdsListener != null) {
                    mAdsListener.onAdsListener(typeOf(adUnit), result);
                }
            }
        });
    }

    /** adsType: "RewardedVideo", "Interstitial", "OfferWall" or "Banner"; adsId: the placement. */
    public void showAds(String adsType, String adsId) {
        ZLLog.getInstance().d("90000003", "{adsType=" + adsType + ",adsId=" + adsId + "}");
        // A null placement is passed to the SDK as an empty string.
        String placement = adsId == null ? "" : adsId;
        // adsType must not be null, as a switch on a null string throws; any other name, e.g.
        // "Native", shows a banner.
        switch (adsType) {
            case "RewardedVideo":
                IronSource.show(mActivity, IronSource.AdUnit.REWARDED_VIDEO, placement);
                break;
            case "Interstitial":
                IronSource.show(mActivity, IronSource.AdUnit.INTERSTITIAL, placement);
                break;
            case "OfferWall":
                IronSource.show(mActivity, IronSource.AdUnit.OFFERWALL, placement);
                break;
            default:
                IronSource.showBanner(mActivity, placement);
                break;
        }
    }

    /**
     * methodName: isRewardedVideoAvailable / isInterstitialReady ("true"/"false"), loadInterstitial,
     * setUserId (params "userId") ("0"); "-1" for another name.
     */
    public String customAction(String methodName, Map<String, String> params) {
        // Answers are strings: availability checks give "true" or "false", loadInterstitial and
        // setUserId give "0", and any other name gives "-1".
        ZLLog.getInstance().d("90000004", "{methodName=" + methodName + ",params=" + params + "}");
        if ("isRewardedVideoAvailable".equals(methodName)) {
            return String.valueOf(IronSource.isAvailable(IronSource.AdUnit.REWARDED_VIDEO));
        } else if ("isInterstitialReady".equals(methodName)) {
            return String.valueOf(IronSource.isAvailable(IronSource.AdUnit.INTERSTITIAL));
        } else if ("loadInterstitial".equals(methodName)) {
            IronSource.load(IronSource.AdUnit.INTERSTITIAL);
            return "0";
        } else if ("setUserId".equals(methodName)) {
            // params must not be null here; without a "userId" entry, null goes to the SDK.
            IronSource.setUserId(params.get("userId"));
            return "0";
        }
        return "-1";
    }

    /** methodName "setSegment": the params become the user's segment (answered with 1001). */
    public void advancedSettings(String methodName, Map<String, String> params, ZLIronSourceAdvanceSettingsListener listener) {
        ZLLog.getInstance().d("90000005", "{methodName=" + methodName + ",params=" + params + "}");
        // The copy keeps the added "result" entry out of the caller's map; params and listener
        // must not be null.
        Map<String, String> result = new HashMap<>(params);
        if ("setSegment".equals(methodName)) {
            IronSource.setSegment(params);
            result.put("result", "0");
            // setSegment answers code 1001 with result "0"; any other name answers -1 with result
            // "-1".
            listener.onAdvanceSettingsListener(1001, result);
        } else {
            result.put("result", "-1");
            listener.onAdvanceSettingsListener(-1, result);
        }
    }

    public void addImpressionDataListener(final ZLIronSourceImpressionDataListener listener) {
        // A new adapter wraps the game's listener on each call and passes each impression's data
        // map through unchanged.
        IronSource.addImpressionListener(new IronSource.ImpressionListener() {
            @Override
            public void onImpression(Map<String, String> data) {
                listener.onImpressionDataListener(data);
            }
        });
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void destroyAndDetachBanner() {
        IronSource.destroyBanner();
    }

    /**
     * Maps SDK units back to the names showAds accepts; any unit but the three named reports as
     * "Banner".
     */
    private static String typeOf(IronSource.AdUnit adUnit) {
        switch (adUnit) {
            case REWARDED_VIDEO:
                return "RewardedVideo";
            case INTERSTITIAL:
                return "Interstitial";
            case OFFERWALL:
                return "OfferWall";
            default:
                return "Banner";
        }
    }
}
