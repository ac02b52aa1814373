package com.moloco.sdk;

/**
 * Stand-in for the Moloco ad SDK (not served): its build constants.
 */
public final class BuildConfig {
}
