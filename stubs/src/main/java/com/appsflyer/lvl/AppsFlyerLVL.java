// Stand-in for AppsFlyer's optional Google Play licence-verification add-on, which no registry here
// serves and whose licence service is not rebuilt: like any licence stand-in it always refuses.
// (The AppsFlyer SDK calls it inside a try block; the JVM's verifier, unlike Android's, needs the
// class to exist to load the SDK at all.)
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service"));
    }
}
