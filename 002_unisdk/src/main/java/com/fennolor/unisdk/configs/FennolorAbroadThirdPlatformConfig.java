/*
 * Reads the asset once, the first time getInstance is called, into a process-wide singleton, and
 * from then on answers lookups by name. Creation uses double-checked locking on a volatile field,
 * so only the first caller's Activity matters. Any read or parse failure, a missing asset or bad
 * JSON alike, is logged as a warning and leaves an empty object, so every lookup then answers
 * false.
 */
package com.fennolor.unisdk.configs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Which third platforms the game ships with (CrashSight, UserCentrics, Firebase, AppsFlyer,
 * IronSource, GoogleGame, GoogleReview ...): the true entries of the game's settings asset
 * fennolor/third_platform_support.json, read once. A missing asset or name means off.
 */
public class FennolorAbroadThirdPlatformConfig {
    private static final String TAG = "ThirdPlatformConfig";
    private static final String ASSET = "fennolor/third_platform_support.json";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile FennolorAbroadThirdPlatformConfig single;
    /**
     * The reference is final but the JSONObject itself can still be changed, and every caller
     * shares it through the singleton.
     */
    private final JSONObject mSupport;

    private FennolorAbroadThirdPlatformConfig(Context context) {
        JSONObject support = new JSONObject();
        // try-with-resources closes the stream on success and on failure, and the asset is decoded
        // as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without their line breaks before parsing.
                content.append(line);
            }
            support = new JSONObject(content.toString());
        } catch (Exception e) {
            Log.w(TAG, "read " + ASSET, e);
        }
        mSupport = support;
    }

    public static FennolorAbroadThirdPlatformConfig getInstance(Activity activity) {
        if (single == null) {
            synchronized (FennolorAbroadThirdPlatformConfig.class) {
                if (single == null) {
                    // The application context is stored rather than the Activity, so the static
                    // singleton does not keep an Activity alive.
                    single = new FennolorAbroadThirdPlatformConfig(activity.getApplicationContext());
                }
            }
        }
        return single;
    }

    public boolean getSupportThirdPlatform(String name) {
        // optBoolean returns false for an absent name and also accepts the string "true" as true.
        return mSupport.optBoolean(name, false);
    }
}
