/*
 * Receives responses from dispatchResponse, which filters out null responses and empty bodies.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.HttpResponse;

public interface ResponseHandler {

    void handle(HttpResponse response);
}
