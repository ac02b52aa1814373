// Stand-in for the Tencent HttpDNS SDK (not served): the observer of lookups: called
// with the domain, the lookup's tag, and the addresses found, joined with ';' (empty when none).
package com.tencent.msdk.dns;

public interface HttpDnsResponseObserver {
    void onHttpDnsResponse(String domain, String lookupTag, Object addresses);
}
