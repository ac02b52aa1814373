/*
 * Sets up the CrashReporter library once per process and forwards a user id, an app version,
 * script exceptions and extra log lines to it. The first getInstance call with init true runs the
 * constructor, which reads the app id and debug flag from string resources through getString and
 * hands the application context to CrashReporter.init. The instance methods need that instance, so
 * callers must pass init true at least once before relying on them. The nested log class calls
 * CrashReporter directly and needs no instance.
 */
package com.zalmemex.crashsight;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dravovik.crashsight.CrashReporter;
import com.fennolor.log.ZLLog;

import java.util.Map;

/**
 * CrashSight crash reporting, set up from the game's settings (CrashSight_appId,
 * CrashSight_debugMode "true").
 */
public class CrashSightManager {
    private static final String TAG = "CrashSightManager";
    /**
     * Volatile so a thread that sees it non-null also sees the fully built manager, as
     * double-checked locking in getInstance requires.
     */
    private static volatile CrashSightManager single;

    private CrashSightManager(Context context) {
        String appId = getString(context, "CrashSight_appId");
        // Only the exact string "true" turns debug on; a missing resource gives "" and so false.
        boolean debug = "true".equals(getString(context, "CrashSight_debugMode"));
        CrashReporter.init(context.getApplicationContext(), appId, debug);
        ZLLog.getInstance().i("80000001", "{appId=" + appId + ",debug=" + debug + "}");
    }

    /**
     * init: set CrashSight up on the first call; with false, only an instance made before is given
     * (null when there is none).
     */
    public static CrashSightManager getInstance(Activity activity, boolean init) {
        // With init false nothing is created, so a caller that asks before the first init true
        // call gets null.
        if (single == null && init) {
            synchronized (CrashSightManager.class) {
                if (single == null) {
                    single = new CrashSightManager(activity);
                }
            }
        }
        return single;
    }

    public static String getVersion(Context context) {
        return CrashReporter.VERSION;
    }

    public void setUserId(String userId) {
        ZLLog.getInstance().d("80000002", "{userId=" + userId + "}");
        CrashReporter.setUserId(userId);
    }

    public void setAppVersion(String appVersion) {
        ZLLog.getInstance().d("80000003", "{appVersion=" + appVersion + "}");
        CrashReporter.setAppVersion(appVersion);
    }

    public void testANRCrash() {
        CrashReporter.testCrash("anr");
    }

    public void testNativeCrash() {
        CrashReporter.testCrash("native");
    }

    /** category: 4 for an exception reported by the game's script. */
    public void postException(int category, String name, String reason, String stack, Map<String, String> extra) {
        ZLLog.getInstance().d("80000004", "{name=" + name + ",reason=" + reason + "}");
        CrashReporter.postException(category, name, reason, stack, extra);
    }

    /**
     * getIdentifier answers 0 when no string resource has that name, which is mapped to "" instead
     * of a resource lookup that would fail.
     */
    private static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Log lines uploaded with the next crash report.
     */
    public static class CRASHSIGHTLogUpload {
        public static void e(String tag, String message) {
            CrashReporter.log(Log.ERROR, tag, message);
        }

        public static void w(String tag, String message) {
            CrashReporter.log(Log.WARN, tag, message);
        }

        public static void i(String tag, String message) {
            CrashReporter.log(Log.INFO, tag, message);
        }

        public static void d(String tag, String message) {
            CrashReporter.log(Log.DEBUG, tag, message);
        }

        public static void v(String tag, String message) {
            CrashReporter.log(Log.VERBOSE, tag, message);
        }
    }
}
