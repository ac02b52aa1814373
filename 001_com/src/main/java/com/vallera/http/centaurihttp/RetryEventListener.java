/*
 * Runs at each retry of a request: when the client is cancelled it stops the request, otherwise it
 * logs the retry count and the status that caused it.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

import logging.Logger;

/**
 * Logs each retry, and stops the request instead when the client is cancelled.
 */
class RetryEventListener extends SimpleHttpEventListener {

    private final CentauriHttpClient client;

    RetryEventListener(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public void onHttpRetry(int retry, int max, BaseRequest call, HttpResponse response) {
        super.onHttpRetry(retry, max, call, response);
        if (call == null) return;
        if (client.isCancelled()) {
            // stopRequest flags the request and disconnects any open connection, so a blocking
            // read ends at once.
            call.stopRequest();
            return;
        }
        // A null response logs code 0.
        Logger.debug("CentauriHttp", "retry " + retry + "/" + max + " " + call.getClass().getSimpleName()
                + " after code = " + (response == null ? 0 : response.statusCode));
    }
}
