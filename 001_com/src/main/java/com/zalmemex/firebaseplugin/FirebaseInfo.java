package com.zalmemex.firebaseplugin;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Versions of the Firebase libraries in the app, for the SDK's version list.
 */
public class FirebaseInfo {
    private static final String TAG = "FirebaseInfo";

    public static String getAnalyticsVersion() {
        // firebase-analytics ships no BuildConfig: its version is in the properties file of its jar
        Properties properties = new Properties();
        try (InputStream in = FirebaseInfo.class.getClassLoader().getResourceAsStream("firebase-analytics.properties")) {
            properties.load(in);
        } catch (Exception e) {
            Log.w(TAG, "getAnalyticsVersion", e);
        }
        return properties.getProperty("version", "");
    }

    public static String getCrashlyticsVersion() {
        return com.google.firebase.crashlytics.BuildConfig.VERSION_NAME;
    }

    public static String getMessagingVersion() {
        return com.google.firebase.messaging.BuildConfig.VERSION_NAME;
    }
}
