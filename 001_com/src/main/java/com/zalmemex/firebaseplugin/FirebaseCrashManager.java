/*
 * Wraps Firebase Crashlytics calls for the game, taking parameters as a string map and answering
 * an int status instead of throwing. Each method logs its input first, checks the needed key, then
 * calls Crashlytics inside a try block. Any exception thrown by Crashlytics becomes
 * CRASHLYTICS_ERROR, so callers never see it. The instance holds no state.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennolor.log.ZLLog;

import java.util.Map;

/**
 * Firebase Crashlytics: user id, custom keys and custom log lines. Each call answers a status:
 * 0 done, 1 parameter missing, 2 Crashlytics not available.
 */
public class FirebaseCrashManager {
    private static final String TAG = "FirebaseCrash";
    public static final int SUCCESS = 0;
    public static final int PARAMS_ERROR = 1;
    public static final int CRASHLYTICS_ERROR = 2;
    private static volatile FirebaseCrashManager single;

    private FirebaseCrashManager() {
    }

    public static FirebaseCrashManager getInstance() {
        if (single == null) {
            synchronized (FirebaseCrashManager.class) {
                if (single == null) {
                    single = new FirebaseCrashManager();
                }
            }
        }
        return single;
    }

    /** params: "userId". */
    public int setUserId(Map<String, String> params) {
        // A null map is treated like a map without "userId"; the debug log then shows userId=null.
        // An empty string is accepted and passed on.
        String userId = params == null ? null : params.get("userId");
        ZLLog.getInstance().d("70000007", "{userId=" + userId + "}");
        if (userId == null) {
            return PARAMS_ERROR;
        }
        // Any exception from Crashlytics is caught and mapped to CRASHLYTICS_ERROR.
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId);
            return SUCCESS;
        } catch (Exception e) {
            Log.w(TAG, "setUserId", e);
            return CRASHLYTICS_ERROR;
        }
    }

    /** Every entry of params becomes a custom key. */
    public int setCustomCrashKey(Map<String, String> params) {
        ZLLog.getInstance().d("70000008", String.valueOf(params));
        // Both a null and an empty map answer PARAMS_ERROR without touching Crashlytics.
        if (params == null || params.isEmpty()) {
            return PARAMS_ERROR;
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is stored as the text "null". If a later entry throws, keys set
                // before it stay set although the answer is CRASHLYTICS_ERROR.
                FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return SUCCESS;
        } catch (Exception e) {
            Log.w(TAG, "setCustomCrashKey", e);
            return CRASHLYTICS_ERROR;
        }
    }

    /** params: "message", one line of the log sent with the next crash report. */
    public int setCustomCrashLog(Map<String, String> params) {
        String message = params == null ? null : params.get("message");
        ZLLog.getInstance().d("70000009", "{message=" + message + "}");
        // Unlike setUserId, an empty message is rejected here as well as a missing one.
        if (message == null || message.isEmpty()) {
            return PARAMS_ERROR;
        }
        try {
            FirebaseCrashlytics.getInstance().log(message);
            return SUCCESS;
        } catch (Exception e) {
            Log.w(TAG, "setCustomCrashLog", e);
            return CRASHLYTICS_ERROR;
        }
    }
}
