/*
 * Decides where and how a finished response reaches its callback.
 */
package com.vallera.http.core;

public interface ResponseDelivery {

    void deliver(HttpResponse response, ResponseCallback cb);
}
