/*
 * Four level methods share one static switch and forward to android.util.Log at the matching
 * level; it starts false, so any call made before setLOG(true) is dropped, not kept.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * 渠道层日志，setLOG(true) 时打印到 logcat。
 */
public class LogUtil {

    /**
     * Volatile so a setLOG call on one thread is seen by logging on any other thread.
     */
    private static volatile boolean LOG = false;

    public static void setLOG(boolean log) {
        LOG = log;
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }
}
