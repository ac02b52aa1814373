/*
 * Wraps one shared FirebaseAnalytics instance in a lazily created singleton and passes string maps
 * from callers to it as the user ID, user properties, default event parameters, logged events and
 * consent. Most entry points log their input through ZLLog with a fixed code. They then check that
 * the map is non-null and non-empty before calling Firebase, and log an error instead when it is
 * empty or null. Event and default-parameter maps go through packageEventAttr, which turns string
 * values into typed Bundle entries by key name. Consent uses two local enums, each translated into
 * Firebase's own.
 */
package com.zalmemex.firebaseplugin;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennolor.log.ZLLog;

import java.util.EnumMap;
import java.util.Map;

public class FirebaseAnalyticsManager {
    private static final String TAG = "FirebaseAnalytics";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built manager from
     * any thread.
     */
    private static volatile FirebaseAnalyticsManager single = null;
    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsManager(Application application) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
    }

    /**
     * Only the first call's application is used; later calls return the existing manager and
     * ignore their argument.
     */
    public static FirebaseAnalyticsManager getInstance(Application application) {
        if (single == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (single == null) {
                    single = new FirebaseAnalyticsManager(application);
                }
            }
        }
        return single;
    }

    public void setAnalyticsCollectionEnabled(boolean analyticsCollectionEnabled) {
        ZLLog.getInstance().d("70000013", analyticsCollectionEnabled + "");
        this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);
    }

    public void setUserIDToFirebase(Map<String, String> params) {
        ZLLog.getInstance().d("70000014", params.toString());
        // A map without a "user_id" key passes null to setUserId.
        this.mFirebaseAnalytics.setUserId(params.get("user_id"));
    }

    public void setUserPropertyToFirebase(Map<String, String> userProperty) {
        if (userProperty != null) {
            ZLLog.getInstance().d("70000015", userProperty.toString());
        }
        if (userProperty != null && userProperty.size() > 0) {
            // Each entry becomes one Firebase user property, in the map's iteration order.
            for (Map.Entry<String, String> entry : userProperty.entrySet()) {
                this.mFirebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
            }
            return;
        }
        ZLLog.getInstance().d("70000016", "");
        Log.e(TAG, "User property is null");
    }

    public void setDefaultEventParamToFirebase(Map<String, String> defaultParam) {
        if (defaultParam != null) {
            ZLLog.getInstance().d("70000017", defaultParam.toString());
        }
        if (defaultParam != null && defaultParam.size() > 0) {
            this.mFirebaseAnalytics.setDefaultEventParameters(packageEventAttr(defaultParam));
            return;
        }
        ZLLog.getInstance().d("70000018", "");
        Log.e(TAG, "setDefaultEventParamToFirebase the params of event is null");
    }

    public void logEventToFirebase(Map<String, String> params) {
        if (params != null) {
            ZLLog.getInstance().d("70000001", "{params=" + params.toString() + "}");
        }
        if (params != null && params.size() > 0) {
            // The name comes from the "eventName" entry, and packageEventAttr leaves that key out
            // of the parameters, so the name is not also sent as a parameter.
            String telemetryEventName = params.get("eventName");
            // A non-empty map without "eventName" is dropped with only an Android error log, and
            // the ZLLog code of the null case is not written.
            if (telemetryEventName == null) {
                Log.e(TAG, "The type of event is unknown");
                return;
            } else {
                this.mFirebaseAnalytics.logEvent(telemetryEventName, packageEventAttr(params));
                return;
            }
        }
        ZLLog.getInstance().d("70000002", "");
        Log.e(TAG, "logEventToFirebase the params of event is null");
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> firebaseConsent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // A type absent from consentSettings gives null, which is not GRANTED, so it is sent as
        // DENIED; all four Firebase consent types are set on every call.
        firebaseConsent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentSettings.get(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        firebaseConsent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentSettings.get(ConsentType.AD_STORAGE) == ConsentStatus.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        firebaseConsent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentSettings.get(ConsentType.AD_USER_DATA) == ConsentStatus.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        firebaseConsent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentSettings.get(ConsentType.AD_PERSONALIZATION) == ConsentStatus.GRANTED ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        this.mFirebaseAnalytics.setConsent(firebaseConsent);
    }

    // Numeric Firebase parameters are converted to double or long; everything else except "eventName" stays a string.
    private Bundle packageEventAttr(Map<String, String> eventAttr) {
        // For {"eventName":"purchase","value":"9.99","quantity":"2","currency":"USD"} the bundle
        // holds value as double 9.99, quantity as long 2 and currency as a string, and eventName
        // is left out.
        Bundle bundle = new Bundle();
        for (String key : eventAttr.keySet()) {
            if (key.equals("discount") || key.equals("value") || key.equals("price") || key.equals("shipping") || key.equals("tax")) {
                bundle.putDouble(key, strToDouble(eventAttr.get(key)));
            } else if (key.equals("extend_session") || key.equals("index") || key.equals("level") || key.equals("number_of_nights") || key.equals("number_of_passengers") || key.equals("number_of_rooms") || key.equals("quantity") || key.equals("score") || key.equals("success")) {
                bundle.putLong(key, strToLong(eventAttr.get(key)));
            } else if (!key.equals("eventName")) {
                bundle.putString(key, eventAttr.get(key));
            }
        }
        return bundle;
    }

    private double strToDouble(String str) {
        try {
            // A null or malformed string ends in the catch and yields 0.0, so the key is still
            // sent, with zero.
            return Double.parseDouble(str);
        } catch (Exception e) {
            Log.e(TAG, "String is not double");
            Log.e("", "", e);
            return 0.0d;
        }
    }

    private long strToLong(String str) {
        try {
            // Same fallback as strToDouble: "2.5", "true" or null all become 0L, so a key such as
            // success must carry digits to keep its value.
            return Long.parseLong(str);
        } catch (Exception e) {
            Log.e(TAG, "String is not long");
            Log.e("", "", e);
            return 0L;
        }
    }

    /**
     * Caller-facing consent kinds, kept apart from the Firebase enum; setConsent maps each one to
     * the Firebase type of the same name.
     */
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }
}
