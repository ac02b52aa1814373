package com.fennolor.sdk.http;

/**
 * Receives the result of a share: its state code, the platform and a message.
 */
public interface ZLShareCallbackListener {
    void onResponse(int stateCode, String platform, String message);
}
