/*
 * Gets the Firebase Cloud Messaging token and subscribes to or unsubscribes from topics. Each
 * public method logs its input, starts a Firebase task and, when that task completes, turns the
 * outcome into a message through error. answer builds the JSON, logs it and passes it to the
 * listener under the function code. Unsubscribing reports only to the log and never calls a
 * listener.
 */
package com.zalmemex.firebaseplugin;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalmemex.firebaseplugin.listeners.FirebaseMessageListener;
import com.fennolor.log.ZLLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Firebase Cloud Messaging: token and topics. Results reach the listener as JSON with functionCode
 * 0 (token) or 1 (subscribe).
 */
public class FirebaseMessageManager {
    private static final String TAG = "FirebaseMessage";
    public static final int FUNCTION_TOKEN = 0;
    public static final int FUNCTION_SUBSCRIBE = 1;
    private static volatile FirebaseMessageManager single;

    private FirebaseMessageManager() {
    }

    public static FirebaseMessageManager getInstance() {
        if (single == null) {
            synchronized (FirebaseMessageManager.class) {
                if (single == null) {
                    single = new FirebaseMessageManager();
                }
            }
        }
        return single;
    }

    /**
     * params: "topic". A missing topic answers isSuccess false at once.
     */
    public void subscribeToTopic(Map<String, String> params, final FirebaseMessageListener listener) {
        // A missing or empty topic answers at once, without a Firebase call; a null topic is left
        // out of the JSON because putOpt skips nulls.
        final String topic = params == null ? null : params.get("topic");
        ZLLog.getInstance().d("70000003", "{topic=" + topic + "}");
        if (topic == null || topic.isEmpty()) {
            answer(listener, FUNCTION_SUBSCRIBE, topic, null, "topic is empty");
            return;
        }
        try {
            // The listener is called when the task completes, not before this method returns.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task ->
                    answer(listener, FUNCTION_SUBSCRIBE, topic, null, error(task)));
        } catch (Exception e) {
            Log.w(TAG, "subscribeToTopic", e);
            // String.valueOf turns a null exception message into "null", so error stays non-null
            // and isSuccess stays false.
            answer(listener, FUNCTION_SUBSCRIBE, topic, null, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Has no listener: bad input returns silently and the task outcome is only logged.
     */
    public void unsubscribeFromTopic(Map<String, String> params) {
        String topic = params == null ? null : params.get("topic");
        ZLLog.getInstance().d("70000004", "{topic=" + topic + "}");
        if (topic == null || topic.isEmpty()) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task ->
                    ZLLog.getInstance().d("70000005", "{topic=" + topic + ",error=" + error(task) + "}"));
        } catch (Exception e) {
            Log.w(TAG, "unsubscribeFromTopic", e);
        }
    }

    public void getFirebaseMessageToken(final FirebaseMessageListener listener) {
        try {
            // The token is read only from a successful task; a failed task sends a null token,
            // which is left out of the JSON.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                    answer(listener, FUNCTION_TOKEN, null, task.isSuccessful() ? task.getResult() : null, error(task)));
        } catch (Exception e) {
            Log.w(TAG, "getFirebaseMessageToken", e);
            answer(listener, FUNCTION_TOKEN, null, null, String.valueOf(e.getMessage()));
        }
    }

    /**
     * null means success. A failed task with no exception reports "canceled", and one whose
     * exception has no message reports "null".
     */
    private static String error(Task<?> task) {
        if (task.isSuccessful()) {
            return null;
        }
        return task.getException() == null ? "canceled" : String.valueOf(task.getException().getMessage());
    }

    /**
     * isSuccess comes from error == null, and putOpt drops null fields. For example, a token
     * success yields {"isSuccess":true,"token":"…"}, and an empty topic yields
     * {"isSuccess":false,"errorMsg":"topic is empty"}.
     */
    private static void answer(FirebaseMessageListener listener, int functionCode, String topic, String token, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("isSuccess", error == null);
            json.putOpt("topic", topic);
            json.putOpt("token", token);
            json.putOpt("errorMsg", error);
        } catch (Exception e) {
            Log.w(TAG, "answer", e);
        }
        ZLLog.getInstance().d("70000006", json.toString());
        // Without a listener the result is still logged but goes nowhere else.
        if (listener != null) {
            listener.onListener(functionCode, json.toString());
        }
    }
}
