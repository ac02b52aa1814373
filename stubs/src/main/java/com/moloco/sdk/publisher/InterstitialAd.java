package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): an interstitial ad.
 */
public interface InterstitialAd {
}
