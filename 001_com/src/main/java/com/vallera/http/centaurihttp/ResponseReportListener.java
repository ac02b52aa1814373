package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

import logging.Logger;

/**
 * Reports each attempt to the log: its status, try number and times (whole attempt, writing the body,
 * opening the response). A cancelled client reports nothing.
 */
class ResponseReportListener extends SimpleHttpEventListener {

    private static final String TAG = "CentauriHttp";
    private final CentauriHttpClient client;

    ResponseReportListener(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
        super.onHttpEnd(call, response);
        if (call == null || response == null || client.isCancelled()) return;
        Logger.debug(TAG, "report " + call.getClass().getSimpleName() + " code = " + response.statusCode
                + " try = " + call.retryTimes + " time = " + call.currentTryTimeConsume
                + "ms output = " + call.currentGetOutputStreamTime + "ms input = " + call.currentGetInputStreamTime
                + "ms all failed = " + call.isAllRetriesFailed);
    }
}
