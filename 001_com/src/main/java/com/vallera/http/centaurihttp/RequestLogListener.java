/*
 * Writes a debug line when each attempt starts, with the request's class name, full URL and the
 * client's user agent, and when it ends, with its status code.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

import logging.Logger;

/**
 * Logs each attempt's start and end.
 */
class RequestLogListener extends SimpleHttpEventListener {

    private static final String TAG = "CentauriHttp";
    private final CentauriHttpClient client;

    RequestLogListener(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public void onHttpStart(BaseRequest call) {
        super.onHttpStart(call);
        if (call == null) return;
        // getFullURLString is empty for an invalid host and carries the query string for a GET
        // with parameters.
        Logger.debug(TAG, "start " + call.getClass().getSimpleName() + " " + call.getFullURLString()
                + " agent = " + client.getUserAgent());
    }

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
        super.onHttpEnd(call, response);
        // No end line is written without a response.
        if (call == null || response == null) return;
        Logger.debug(TAG, "end " + call.getClass().getSimpleName() + " code = " + response.statusCode);
    }
}
