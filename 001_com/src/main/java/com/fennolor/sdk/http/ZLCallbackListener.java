package com.fennolor.sdk.http;

/**
 * The SDK's result callback: init, login, bind and the other account results, each as a status
 * code with its payload.
 */
public interface ZLCallbackListener {
    void onResponse(ZLSDKStatusCode code, String param);
}
