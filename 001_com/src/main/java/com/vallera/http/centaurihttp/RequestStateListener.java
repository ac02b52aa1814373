/*
 * Receives start, end and cancel notifications, each carrying the RequestCallback concerned.
 */
package com.vallera.http.centaurihttp;

public interface RequestStateListener {
    void onStart(RequestCallback requestCallback);

    void onEnd(RequestCallback requestCallback);

    void onCancel(RequestCallback requestCallback);
}
