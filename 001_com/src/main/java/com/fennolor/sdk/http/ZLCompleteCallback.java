package com.fennolor.sdk.http;

/**
 * Tells whether a request (such as a receipt check) ended in success.
 */
public interface ZLCompleteCallback {
    void onComplete(boolean success);
}
