/*
 * Receives the finished response, on the main thread when MainThreadDelivery is used.
 */
package com.vallera.http.core;

public interface ResponseCallback {
    void onResponse(HttpResponse response);
}
