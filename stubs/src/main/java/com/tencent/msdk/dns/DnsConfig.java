// Stand-in for the Tencent HttpDNS SDK (not served): the resolver's settings.
package com.tencent.msdk.dns;

import java.util.Arrays;
import java.util.List;

public class DnsConfig {
    public final String dnsId;
    public final String dnsKey;
    public final String dnsIp;
    public final String token;
    public final boolean https;
    public final int logLevel;
    public final List<String> preLookupDomains;
    public final int customNetStack;
    public final int timeoutMills;

    private DnsConfig(Builder b) {
        dnsId = b.dnsId;
        dnsKey = b.dnsKey;
        dnsIp = b.dnsIp;
        token = b.token;
        https = b.https;
        logLevel = b.logLevel;
        preLookupDomains = b.preLookupDomains;
        customNetStack = b.customNetStack;
        timeoutMills = b.timeoutMills;
    }

    public static class Builder {
        private String dnsId;
        private String dnsKey;
        private String dnsIp;
        private String token;
        private boolean https;
        private int logLevel;
        private List<String> preLookupDomains = Arrays.asList();
        private int customNetStack;
        private int timeoutMills = 2000;

        public Builder dnsId(String dnsId) {
            this.dnsId = dnsId;
            return this;
        }

        public Builder dnsKey(String dnsKey) {
            this.dnsKey = dnsKey;
            return this;
        }

        public Builder dnsIp(String dnsIp) {
            this.dnsIp = dnsIp;
            return this;
        }

        public Builder https() {
            this.https = true;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder preLookupDomains(String... domains) {
            this.preLookupDomains = Arrays.asList(domains);
            return this;
        }

        public Builder setCustomNetStack(int customNetStack) {
            this.customNetStack = customNetStack;
            return this;
        }

        public Builder timeoutMills(int timeoutMills) {
            this.timeoutMills = timeoutMills;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
