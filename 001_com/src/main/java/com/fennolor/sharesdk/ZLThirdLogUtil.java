package com.fennolor.sharesdk;

import android.util.Log;

/**
 * Logging of the third-platform layer, printed only in debug mode.
 */
public class ZLThirdLogUtil {
    private static final String TAG = "ZLThirdParty";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
