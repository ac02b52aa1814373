/*
 * Receives the request with its success or failure outcome through the client's notifySuccess and
 * notifyFailure hooks.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;

public interface ResponseListener {
    void onSuccess(BaseRequest request, HttpResponse response);

    void onFailure(BaseRequest request, HttpResponse response);
}
