/*
 * Thin static wrappers that send verbose and info messages to Android's log under the same fixed
 * tag SdkLog uses.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

/**
 * Debug log of the crash-report helpers.
 */
public final class DebugLog {
    private static final String TAG = "CrashReport";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
