/*
 * One step of a call's chain: takes the request and the response so far, and returns the response
 * to pass on.
 */
package com.vallera.http.core;

public interface Interceptor {
    HttpResponse intercept(BaseRequest request, HttpResponse response);
}
