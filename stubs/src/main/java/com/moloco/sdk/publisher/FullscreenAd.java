package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): a full-screen ad.
 */
public interface FullscreenAd {
}
