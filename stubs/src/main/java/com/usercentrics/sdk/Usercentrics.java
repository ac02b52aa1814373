// Stand-in for the Usercentrics consent SDK, which no registry here serves (its consent server is not
// rebuilt). The rule set's services are the template ids in the app's string-array resource
// "usercentrics_services" (set up on the Usercentrics admin in real life); the user's decision is kept
// in the app's preferences, so consent is asked for until one is stored.
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
    private static Context sContext;
    private static UsercentricsOptions sOptions;

    private Usercentrics() {
    }

    public static void initialize(Context context, UsercentricsOptions options) {
        sContext = context.getApplicationContext();
        sOptions = options;
    }

    /** Answers on the main thread: the ready status, or an error without init or rule set. */
    public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sContext == null || sOptions == null) {
                onFailure.invoke(new UsercentricsError("Usercentrics is not initialized"));
            } else if (sOptions.getRuleSetId() == null || sOptions.getRuleSetId().isEmpty()) {
                onFailure.invoke(new UsercentricsError("no rule set id"));
            } else {
                onSuccess.invoke(new UsercentricsReadyStatus(!preferences().contains(sOptions.getRuleSetId()), consents()));
            }
        });
    }

    static List<String> services() {
        List<String> services = new ArrayList<>();
        int id = sContext.getResources().getIdentifier("usercentrics_services", "array", sContext.getPackageName());
        if (id != 0) {
            for (String templateId : sContext.getResources().getStringArray(id)) {
                services.add(templateId);
            }
        }
        return services;
    }

    /** The stored decision for each service (false where none is stored). */
    static List<UsercentricsServiceConsent> consents() {
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (String templateId : services()) {
            consents.add(new UsercentricsServiceConsent(templateId, preferences().getBoolean(templateId, false)));
        }
        return consents;
    }

    static void store(boolean accepted) {
        SharedPreferences.Editor editor = preferences().edit().putBoolean(sOptions.getRuleSetId(), accepted);
        for (String templateId : services()) {
            editor.putBoolean(templateId, accepted);
        }
        editor.apply();
    }

    private static SharedPreferences preferences() {
        return sContext.getSharedPreferences("usercentrics_consent", Context.MODE_PRIVATE);
    }
}
