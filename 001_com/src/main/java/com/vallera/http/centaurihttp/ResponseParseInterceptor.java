package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;
import com.vallera.http.core.Interceptor;

/**
 * Runs after the network call: hands the response to the client's ResponseHandler to parse, before
 * it is delivered.
 */
class ResponseParseInterceptor implements Interceptor {

    private final CentauriHttpClient client;

    ResponseParseInterceptor(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse intercept(BaseRequest request, HttpResponse response) {
        client.dispatchResponse(response);
        return response;
    }
}
