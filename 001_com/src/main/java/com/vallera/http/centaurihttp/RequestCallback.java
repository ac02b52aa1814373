package com.vallera.http.centaurihttp;

import com.vallera.http.core.HttpResponse;
import com.vallera.http.core.ResponseCallback;

/**
 * The callback of CentauriHttpClient.execute: it knows its request, and tells its state listener
 * when the request starts, ends or was cancelled. Responses arrive on the main thread.
 */
public abstract class RequestCallback implements ResponseCallback {

    private final RequestStateListener stateListener;
    private CentauriHttpRequest centauriHttpRequest;

    /**
     * @param stateListener may be null
     */
    public RequestCallback(RequestStateListener stateListener) {
        this.stateListener = stateListener;
    }

    void setCentauriHttpRequest(CentauriHttpRequest request) {
        this.centauriHttpRequest = request;
        if (stateListener != null) {
            stateListener.onStart(this);
        }
    }

    /**
     * A stopped request only tells onCancel; any other response goes to onResult, then onEnd.
     */
    @Override
    public void onResponse(HttpResponse response) {
        if (response != null && response.stopped) {
            if (stateListener != null) stateListener.onCancel(this);
            return;
        }
        onResult(response);
        if (stateListener != null) stateListener.onEnd(this);
    }

    protected abstract void onResult(HttpResponse response);
}
