package com.fennolor.sdk.http;

/**
 * Called once the information a request needs (such as the signature) is stored.
 */
public interface ZLGetHttpInfoCallbackListener {
    void onResponse();
}
