package com.ironsource.adqualitysdk.sdk.moloco;

/**
 * Stand-in for the ad-quality SDK's string decoder state (not served). Decoding is not done here: the adapter's
 * strings stay hidden, and prepareChars only copies its input.
 */
final class XorDecodeState {
    static final Object lock = new Object();

    static int index;

    static int position;

    static char[] prepareChars(long key, char[] chars, int seed) {
        return chars.clone();
    }
}
