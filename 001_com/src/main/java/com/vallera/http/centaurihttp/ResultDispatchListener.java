/*
 * Passes the body of each successful attempt to the client's result callback; failed attempts are
 * not reported here.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

/**
 * Hands the body of a successful attempt to the client's ResultCallback.
 */
class ResultDispatchListener extends SimpleHttpEventListener {

    private final CentauriHttpClient client;

    ResultDispatchListener(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
        super.onHttpEnd(call, response);
        // isSuccess needs status 200 and no exception; the call itself is not checked here.
        if (response != null && response.isSuccess()) {
            client.notifyCallback(response.body);
        }
    }
}
