/*
 * Relays engine lifecycle events to the request object itself, after the base listener behaviour
 * runs, so each BaseRequest can react to its own start, retries and end.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

class RequestEventForwarder extends SimpleHttpEventListener {

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
        super.onHttpEnd(call, response);
        call.onHttpEnd(response);
    }

    @Override
    public void onHttpRetry(int retry, int maxAttempts, BaseRequest call, HttpResponse response) {
        super.onHttpRetry(retry, maxAttempts, call, response);
        if (call == null)
            return;
        // The request is both the receiver and an argument, matching the listener signature.
        call.onHttpRetry(retry, maxAttempts, call, response);
    }

    @Override
    public void onHttpStart(BaseRequest call) {
        super.onHttpStart(call);
        call.onHttpStart();
    }

}
