package com.fennolor.sdk.http;

/**
 * Timer events of TimerUtil, each on the main thread.
 */
public interface ZLTimeCallbackListener {
    void onStartTimer();

    void onStopTimer();

    void onPerTimeChange();
}
