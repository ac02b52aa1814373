package com.zalmemex.ads.listeners;

import java.util.Map;

/**
 * Ad events: functionCode is the ad type ("RewardedVideo", "Interstitial", "OfferWall", "Banner"),
 * result holds "event" and "placement".
 */
public interface ZLIronSourceAdsListener {
    void onAdsListener(String functionCode, Map<String, String> result);
}
