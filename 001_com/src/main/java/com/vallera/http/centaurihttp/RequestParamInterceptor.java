package com.vallera.http.centaurihttp;

import android.text.TextUtils;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpResponse;
import com.vallera.http.core.Interceptor;

/**
 * Adds the client's token to the parameters, lets the request processor work on the request, then
 * adds the signer's signature of the parameters under the signer's key.
 */
class RequestParamInterceptor implements Interceptor {

    static final String PARAM_TOKEN = "token";
    private final CentauriHttpClient client;

    RequestParamInterceptor(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse intercept(BaseRequest request, HttpResponse response) {
        if (!(request instanceof CentauriHttpRequest)) return response;
        CentauriHttpRequest centauriRequest = (CentauriHttpRequest) request;
        String token = client.getToken();
        if (!TextUtils.isEmpty(token)) {
            centauriRequest.params.put(PARAM_TOKEN, token);
        }
        // the processor (when set) changes the request in place, before it is signed
        client.signRequest(centauriRequest);
        RequestSigner signer = client.getSigner();
        if (signer != null && !TextUtils.isEmpty(signer.getKey())) {
            centauriRequest.params.remove(signer.getKey());
            centauriRequest.params.put(signer.getKey(), signer.sign(centauriRequest));
        }
        return response;
    }
}
