package com.fennolor.sdk.http;

/**
 * Receives the result of one request of HttpUtil, on the UI thread: the body on success, or the
 * name of the error string resource on failure.
 */
public abstract class HttpResponseListener {
    protected String url = "";
    protected String requestParam = "";

    public void setHttpResponseBaseInfo(String url, String requestParam) {
        this.url = url;
        this.requestParam = requestParam;
    }

    public abstract void onResponse(String response);

    public abstract void onError(String resName);
}
