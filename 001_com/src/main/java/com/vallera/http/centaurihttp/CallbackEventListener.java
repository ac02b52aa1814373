package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

/**
 * Tells the client's ResponseListener of a successful attempt, or of the failure of the last one.
 */
class CallbackEventListener extends SimpleHttpEventListener {

    private final CentauriHttpClient client;

    CallbackEventListener(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
        super.onHttpEnd(call, response);
        if (call == null || response == null) return;
        if (response.isSuccess()) {
            client.notifySuccess(call, response);
        } else if (call.isAllRetriesFailed) {
            client.notifyFailure(call, response);
        }
    }
}
