/*
 * Receives FCM token refreshes and incoming messages and forwards them to listeners that the game
 * registers through static setters. Static fields are used because the system creates the service
 * instances itself. Both callbacks log first, then run the listener through runOnUiThread, which
 * posts to the stored activity when there is one and otherwise runs on the thread that delivered
 * the event.
 */
package com.zalmemex.firebaseplugin.services;

import android.app.Activity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Firebase messaging service: a new token and each message that reaches the app go to
 * the game's listeners, on the game activity's UI thread when one is set.
 */
public class ZLFirebase extends FirebaseMessagingService {
    /**
     * Shared by the static setters and every service instance. With null, listeners run on the
     * service's own calling thread.
     */
    private static Activity sActivity;
    private static ZLFirebaseInterface.TokenRefresh sTokenRefreshListener;
    private static ZLFirebaseInterface.Notification sNotificationListener;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void setFirebaseTokenRefreshListener(ZLFirebaseInterface.TokenRefresh listener) {
        sTokenRefreshListener = listener;
    }

    public static void setFirebaseNotificationListener(ZLFirebaseInterface.Notification listener) {
        sNotificationListener = listener;
    }

    @Override
    public void onNewToken(final String token) {
        ZLLog.getInstance().d("70000020", "{token=" + token + "}");
        // Copied to a local variable so the Runnable uses the listener that was set when the event
        // arrived, even if the field changes before it runs.
        final ZLFirebaseInterface.TokenRefresh listener = sTokenRefreshListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTokenRefresh(token);
                }
            });
        }
    }

    /**
     * The message's data, with the notification's title and body under "title" and "body".
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Copied into a HashMap so title and body can be added. A data key named "title" or "body"
        // is overwritten by the notification's value, and a null title or body leaves it in place.
        final Map<String, String> params = new HashMap<>(message.getData());
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            if (notification.getTitle() != null) {
                params.put("title", notification.getTitle());
            }
            if (notification.getBody() != null) {
                params.put("body", notification.getBody());
            }
        }
        ZLLog.getInstance().d("70000021", params.toString());
        final ZLFirebaseInterface.Notification listener = sNotificationListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNotification(params);
                }
            });
        }
    }

    /**
     * Posts through Activity.runOnUiThread when an activity is set; otherwise the Runnable runs
     * right away on the current thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        Activity activity = sActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
