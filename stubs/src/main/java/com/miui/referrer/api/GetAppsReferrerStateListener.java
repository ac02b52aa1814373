// Stand-in for the listener of Xiaomi's GetApps install-referrer library, which no registry here
// serves. The AppsFlyer SDK looks for that library's client class first and, finding none, skips
// the Xiaomi referrer; only this interface is here, because the SDK's classes name it and the test
// host (unlike Android) cannot load them without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
