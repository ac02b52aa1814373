package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpRequest;

/**
 * A request sent through CentauriHttpClient; each kind of request is a subclass.
 */
public abstract class CentauriHttpRequest extends BaseRequest {

    /**
     * @param method "GET" or "POST"
     */
    protected CentauriHttpRequest(HttpRequest httpRequest, String method) {
        super(httpRequest, method);
    }
}
