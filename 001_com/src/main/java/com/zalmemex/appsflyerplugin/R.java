package com.zalmemex.appsflyerplugin;

public final class R {
    private R() {
    }
}
