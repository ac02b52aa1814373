package com.zalmemex.ads;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int IronSource_adMobAppId = 2131427741;

        private string() {
        }
    }
}
