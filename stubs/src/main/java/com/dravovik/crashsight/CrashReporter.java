// Stand-in for the CrashSight crash-report SDK, which no registry here serves and which reports to a
// server that is not rebuilt here. It records what it is given (init, user, app version, exceptions,
// log lines, test crashes) in one list that the app and tests can read; it raises no real crash.
package com.dravovik.crashsight;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashReporter {
    public static final String VERSION = "stand-in-1.0";
    private static final List<String> RECORDS = new CopyOnWriteArrayList<>();
    private static volatile boolean inited;

    private CrashReporter() {
    }

    public static void init(Context context, String appId, boolean debug) {
        inited = true;
        record("init", appId + " debug=" + debug);
    }

    public static void setUserId(String userId) {
        record("userId", userId);
    }

    public static void setAppVersion(String appVersion) {
        record("appVersion", appVersion);
    }

    public static void postException(int category, String name, String reason, String stack, Map<String, String> extra) {
        record("exception", category + " " + name + " " + reason + " " + stack + " " + extra);
    }

    /** level: the android.util.Log priority. */
    public static void log(int level, String tag, String message) {
        record("log", level + " " + tag + " " + message);
    }

    public static void testCrash(String type) {
        record("testCrash", type);
    }

    public static List<String> getRecords() {
        return RECORDS;
    }

    private static void record(String what, String value) {
        if (inited) {
            RECORDS.add(what + ":" + value);
        }
    }
}
