/*
 * Wraps Firebase Remote Config for the game: load in-app defaults, fetch and activate remote
 * values, and read one string parameter. Exceptions from Remote Config are logged and never reach
 * the caller. The fetch outcome is reported asynchronously through the listener, while getParam
 * returns at once from the values already active.
 */
package com.zalmemex.firebaseplugin;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmemex.firebaseplugin.listeners.FirebaseRemoteListener;
import com.fennolor.log.ZLLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Firebase Remote Config: in-app defaults, fetch and activate, read a parameter. The fetch result
 * reaches the listener with functionCode 0 as {"isSuccess":..}.
 */
public class FirebaseRemoteManager {
    private static final String TAG = "FirebaseRemote";
    private static volatile FirebaseRemoteManager single;

    private FirebaseRemoteManager() {
    }

    public static FirebaseRemoteManager getInstance() {
        if (single == null) {
            synchronized (FirebaseRemoteManager.class) {
                if (single == null) {
                    single = new FirebaseRemoteManager();
                }
            }
        }
        return single;
    }

    /** resourceId: an XML defaults map (res/xml). */
    public void setDefaultsAsync(int resourceId) {
        ZLLog.getInstance().d("70000010", "{defaults=" + resourceId + "}");
        try {
            // Returns without waiting for the defaults to load, so a getParam made right after may
            // not see them yet.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(resourceId);
        } catch (Exception e) {
            Log.w(TAG, "setDefaultsAsync", e);
        }
    }

    public void fetchAndActive(Activity activity, final FirebaseRemoteListener listener) {
        try {
            // The listener is tied to the activity through the Tasks API, so it is removed when
            // that activity stops and the result may then never be delivered.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    JSONObject json = new JSONObject();
                    try {
                        // isSuccess reflects only whether the task succeeded; the task's Boolean
                        // result, which tells whether newer values were activated, is not
                        // reported.
                        json.put("isSuccess", task.isSuccessful());
                        if (!task.isSuccessful() && task.getException() != null) {
                            json.put("errorMsg", task.getException().getMessage());
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "fetchAndActive", e);
                    }
                    ZLLog.getInstance().d("70000011", json.toString());
                    if (listener != null) {
                        listener.onListener(0, json.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "fetchAndActive", e);
        }
    }

    /**
     * params: "paramKey", and "paramType" "0" for a string value. Gives null for another type or
     * when Remote Config is not available.
     */
    public String getParam(Map<String, String> params) {
        // params must be non-null, since get is called on it without a check.
        String key = params.get("paramKey");
        // Only paramType "0" reads a value. For example, {"paramKey":"k","paramType":"1"} logs the
        // params and returns null, as does a missing paramKey.
        if (!"0".equals(params.get("paramType")) || key == null) {
            ZLLog.getInstance().d("70000012", String.valueOf(params));
            return null;
        }
        try {
            // A key with no remote or default value gives Remote Config's static string default
            // rather than null.
            return FirebaseRemoteConfig.getInstance().getString(key);
        } catch (Exception e) {
            Log.w(TAG, "getParam", e);
            return null;
        }
    }
}
