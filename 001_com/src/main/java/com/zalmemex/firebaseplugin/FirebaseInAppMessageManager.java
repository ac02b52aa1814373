/*
 * Forwards Firebase In-App Messaging display events to the game. The private constructor registers
 * the display listener, so forwarding starts with the first getInstance call. Each event is logged
 * as JSON and then passed to whatever listener was last set through
 * setFirebaseInAppMessageListener.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.zalmemex.firebaseplugin.listeners.FirebaseInAppMessageListener;
import com.fennolor.log.ZLLog;

import org.json.JSONObject;

/**
 * Firebase In-App Messaging: each displayed message reaches the listener with functionCode 0 as
 * {"campaignName":..,"triggerEvent":..}.
 */
public class FirebaseInAppMessageManager {
    private static final String TAG = "FirebaseInAppMessage";
    private static volatile FirebaseInAppMessageManager single;
    /**
     * Read on each displayed message, so a listener set later still receives events; with null
     * they are only logged.
     */
    private FirebaseInAppMessageListener mListener;

    private FirebaseInAppMessageManager() {
        FirebaseInAppMessaging.getInstance().addDisplayListener(new FirebaseInAppMessaging.DisplayListener() {
            @Override
            public void messageDisplayed(String campaignName, String triggerEvent) {
                JSONObject json = new JSONObject();
                // If a put fails the error is logged and whatever was added so far is still sent.
                try {
                    json.put("campaignName", campaignName);
                    json.put("triggerEvent", triggerEvent);
                } catch (Exception e) {
                    Log.w(TAG, "messageDisplayed", e);
                }
                ZLLog.getInstance().d("70000019", json.toString());
                if (mListener != null) {
                    mListener.onListener(0, json.toString());
                }
            }
        });
    }

    public static FirebaseInAppMessageManager getInstance() {
        if (single == null) {
            synchronized (FirebaseInAppMessageManager.class) {
                if (single == null) {
                    single = new FirebaseInAppMessageManager();
                }
            }
        }
        return single;
    }

    public void setFirebaseInAppMessageListener(FirebaseInAppMessageListener listener) {
        mListener = listener;
    }
}
