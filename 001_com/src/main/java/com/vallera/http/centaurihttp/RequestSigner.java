/*
 * Produces a signature string for a request and supplies a key through getKey.
 */
package com.vallera.http.centaurihttp;

public interface RequestSigner {
    String sign(CentauriHttpRequest param);

    String getKey();

}
