package com.vallera.http.core;

import java.net.HttpURLConnection;

/**
 * The outcome of a request. The body is read only for status 200.
 */
public class HttpResponse {
    public int statusCode;
    public String body;
    public Exception exception;
    /** Set by an interceptor to end the chain. */
    public boolean interrupted;
    /** Set when the request was stopped before delivery. */
    public boolean stopped;
    public BaseRequest request;

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    /** Called when an interceptor has ended the chain; the request goes no further. */
    public void onInterrupted() {
        if (request != null) {
            request.stopRequest();
        }
    }

    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK && exception == null;
    }
}
