// Stand-in for the Usercentrics consent SDK's banner (see Usercentrics.java): a plain dialog whose
// "Accept All" and "Deny All" buttons store the decision for every service and answer with it.
package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsBanner {
    private final Context context;

    /** bannerSettings: the banner's look; the stand-in has one look, so it is not read. */
    public UsercentricsBanner(Context context, BannerSettings bannerSettings) {
        this.context = context;
    }

    public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback) {
        new AlertDialog.Builder(context)
                .setTitle("Privacy settings")
                .setMessage("Services: " + Usercentrics.services())
                .setCancelable(false)
                .setPositiveButton("Accept All", (dialog, which) -> answer(true, callback))
                .setNegativeButton("Deny All", (dialog, which) -> answer(false, callback))
                .show();
    }

    private static void answer(boolean accepted, Function1<UsercentricsConsentUserResponse, Unit> callback) {
        Usercentrics.store(accepted);
        callback.invoke(new UsercentricsConsentUserResponse(Usercentrics.consents()));
    }

    public static class BannerSettings {
    }
}
