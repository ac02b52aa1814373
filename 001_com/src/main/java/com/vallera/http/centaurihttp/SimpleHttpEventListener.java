package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpEventListener;
import com.vallera.http.core.HttpResponse;

/**
 * An event listener that does nothing; subclasses override the events they need.
 */
public class SimpleHttpEventListener implements HttpEventListener {

    @Override
    public void onHttpStart(BaseRequest call) {
    }

    @Override
    public void onHttpEnd(BaseRequest call, HttpResponse response) {
    }

    @Override
    public void onHttpRetry(int retry, int max, BaseRequest call, HttpResponse response) {
    }
}
