/*
 * Fills a request's header map before it is sent. It adds the client's user agent, a Cookie
 * header, and the extra headers the client's request helper keeps for the request's host. Only the
 * request changes; the response passes through untouched.
 */
package com.vallera.http.centaurihttp;

import android.text.TextUtils;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;
import com.vallera.http.core.Interceptor;

import java.util.HashMap;

/**
 * Adds the user agent, and the cookies and headers the client keeps for the request's host.
 */
class RequestHeaderInterceptor implements Interceptor {

    private final CentauriHttpClient client;

    RequestHeaderInterceptor(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse intercept(BaseRequest request, HttpResponse response) {
        // Without an address there is no host to look up, so the request goes on unchanged.
        if (request == null || request.httpRequest == null) return response;
        HashMap<String, String> headers = request.getHttpHeaders();
        String userAgent = client.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        String host = request.httpRequest.host;
        String cookie = client.getRequestHelper().getCookieHeader(host);
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        // Applied last, so a helper header named User-Agent or Cookie overwrites the value set
        // above.
        headers.putAll(client.getRequestHelper().getHeaders(host));
        return response;
    }
}
