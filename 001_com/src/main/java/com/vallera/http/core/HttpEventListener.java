/*
 * Lifecycle callbacks for one request: its start, its end with the response, and each retry with
 * attempt counts.
 */
package com.vallera.http.core;

/**
 * 网络请求生命周期接口
 *
 */
public interface HttpEventListener {

    void onHttpStart(BaseRequest call);

    void onHttpEnd(BaseRequest call, HttpResponse response);

    /**
     * 重试回调
     */
    void onHttpRetry(int retry, int max, BaseRequest call, HttpResponse response);
}
