package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): a banner ad and its show listener.
 */
public class Banner {
    private BannerAdShowListener adShowListener;

    public BannerAdShowListener getAdShowListener() {
        return this.adShowListener;
    }

    public void setAdShowListener(BannerAdShowListener adShowListener) {
        this.adShowListener = adShowListener;
    }
}
