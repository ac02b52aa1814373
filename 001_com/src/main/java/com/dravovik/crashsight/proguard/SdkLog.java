/*
 * Static wrappers that send errors, warnings and exceptions with their stack traces to Android's
 * log under one fixed tag; a null message is logged as the text "null".
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

/**
 * Error and warning log of the crash-report helpers.
 */
public final class SdkLog {
    private static final String TAG = "CrashReport";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logException(Throwable thr) {
        Log.e(TAG, String.valueOf(thr.getMessage()), thr);
    }
}
