package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): a listener of shown banners.
 */
public interface BannerAdShowListener {
}
