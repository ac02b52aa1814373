package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): a rewarded interstitial ad.
 */
public interface RewardedInterstitialAd {
}
