package com.ironsource.adqualitysdk.sdk.moloco;

/**
 * Stand-in for the ad-quality SDK's string decoder state (not served): the fields the adapter's own loop uses.
 */
final class ShiftDecodeState {
    static final Object lock = new Object();

    static int index;

    static char current;

    static int shift;
}
