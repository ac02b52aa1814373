/*
 * Gates android.util.Log output behind one process-wide minimum level. Each method writes only
 * when its own level is at or above minLogLevel, returning Log's result, or 0 when filtered out.
 * The level constants carry the same numbers as Log's priorities, and FATAL is written at
 * Log.ASSERT.
 */
package com.fennolor.work.download;

import android.util.Log;

import androidx.annotation.IntDef;

public class Logger {
    /**
     * Volatile so a level set on one thread is seen by logging calls on other threads without
     * locking.
     */
    private static volatile int minLogLevel = Logger.INFO; // default log level is INFO

    /**
     * The IntDef only checks the argument during lint; at runtime any int is stored as is.
     */
    public static void setLogLevel(@MinLogLevel int level) {
        minLogLevel = level;
    }

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int FATAL = 7;

    @IntDef({VERBOSE, DEBUG, INFO, WARN, ERROR, FATAL})
    public @interface MinLogLevel {
    }

    /**
     * These let callers skip building costly messages; with minLogLevel at INFO (4), isDebugEnable
     * compares 4 <= 3 and returns false.
     */
    public static boolean isVerboseEnable() {
        return minLogLevel <= VERBOSE;
    }

    public static boolean isDebugEnable() {
        return minLogLevel <= DEBUG;
    }

    public static boolean isInfoEnable() {
        return minLogLevel <= INFO;
    }


    public static int v(String tag, String message) {
        if (minLogLevel <= VERBOSE) {
            return Log.v(tag, message);
        }

        return 0;
    }

    public static int v(String tag, String message, Throwable throwable) {
        if (minLogLevel <= VERBOSE) {
            return Log.v(tag, message, throwable);
        }

        return 0;
    }

    /**
     * Example: at the default INFO level, d returns 0 without writing, while i, w and e still log.
     */
    public static int d(String tag, String message) {
        if (minLogLevel <= DEBUG) {
            return Log.d(tag, message);
        }

        return 0;
    }

    public static int d(String tag, String message, Throwable throwable) {
        if (minLogLevel <= DEBUG) {
            return Log.d(tag, message, throwable);
        }

        return 0;
    }

    public static int i(String tag, String message) {
        if (minLogLevel <= INFO) {
            return Log.i(tag, message);
        }

        return 0;
    }

    public static int i(String tag, String message, Throwable throwable) {
        if (minLogLevel <= INFO) {
            return Log.i(tag, message, throwable);
        }

        return 0;
    }

    public static int w(String tag, String message) {
        if (minLogLevel <= WARN) {
            return Log.w(tag, message);
        }

        return 0;
    }

    public static int w(String tag, String message, Throwable throwable) {
        if (minLogLevel <= WARN) {
            return Log.w(tag, message, throwable);
        }

        return 0;
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static int w(String tag, Throwable throwable) {
        if (minLogLevel <= WARN) {
            return Log.w(tag, throwable);
        }

        return 0;
    }

    public static int e(String tag, String message) {
        if (minLogLevel <= ERROR) {
            return Log.e(tag, message);
        }

        return 0;
    }

    public static int e(String tag, String message, Throwable throwable) {
        if (minLogLevel <= ERROR) {
            return Log.e(tag, message, throwable);
        }

        return 0;
    }

    /**
     * FATAL is the highest annotated level, so for any level in the IntDef range the f overloads
     * always write, at ASSERT priority through Log.println.
     */
    public static int f(String tag, String message) {
        if (minLogLevel <= FATAL) {
            return Log.println(Log.ASSERT, tag, message);
        }

        return 0;
    }

    public static int f(String tag, String message, Throwable throwable) {
        if (minLogLevel <= FATAL) {
            // Log.println takes no throwable, so the stack trace is rendered to text and appended
            // after a newline.
            return Log.println(Log.ASSERT, tag, message + "\n" + Log.getStackTraceString(throwable));
        }

        return 0;
    }

    public static int f(String tag, Throwable throwable) {
        if (minLogLevel <= FATAL) {
            return Log.println(Log.ASSERT, tag, Log.getStackTraceString(throwable));
        }

        return 0;
    }
}
