package com.vallera.http.centaurihttp;

import android.text.TextUtils;

import com.vallera.http.core.BaseRequest;

/**
 * Registered first when signing is on: at the start of each attempt it sends the app id, and the
 * app id with the parameters signed under the app's secret, as headers.
 */
public class AppEventListener extends SimpleHttpEventListener {

    static final String HEADER_APP_ID = "X-App-Id";
    static final String HEADER_APP_SIGN = "X-App-Sign";

    /**
     * Holds the app's secret and signs with it.
     */
    public interface Secret {
        String sign(String data);
    }

    private final String appId;
    private final Secret secret;

    AppEventListener(String appId, Secret secret) {
        this.appId = appId;
        this.secret = secret;
    }

    @Override
    public void onHttpStart(BaseRequest call) {
        super.onHttpStart(call);
        if (call == null || TextUtils.isEmpty(appId)) return;
        call.getHttpHeaders().put(HEADER_APP_ID, appId);
        if (secret != null) {
            call.getHttpHeaders().put(HEADER_APP_SIGN, secret.sign(appId + call.constructAllParams()));
        }
    }
}
