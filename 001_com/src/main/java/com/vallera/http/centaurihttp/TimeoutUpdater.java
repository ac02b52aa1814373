/*
 * Refreshes the engine's connect and read timeouts from the client's providers each time a request
 * starts, so provider values can change between requests.
 */
package com.vallera.http.centaurihttp;

import com.vallera.http.core.BaseRequest;

public final class TimeoutUpdater extends SimpleHttpEventListener {

    private CentauriHttpClient client;

    TimeoutUpdater(CentauriHttpClient client) {
        this.client = client;
    }

    @Override
    public final void onHttpStart(BaseRequest call) {
        super.onHttpStart(call);
        // A null request or client skips the refresh.
        if (call == null) return;
        if (this.client == null) {
            return;
        }
        client.applyTimeouts();
    }

}
