package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): an ad it serves.
 */
public interface MolocoAd {
}
