package com.moloco.sdk.publisher;

/**
 * Stand-in for the Moloco ad SDK (not served): the ad formats.
 */
public enum AdFormatType {
}
