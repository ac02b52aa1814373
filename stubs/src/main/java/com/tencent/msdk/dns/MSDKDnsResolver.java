// Stand-in for the Tencent HttpDNS SDK (not served): the resolver. It hands every lookup on to the system
// resolver, on a thread of its own, and reports the addresses to the observer.
package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private DnsConfig config;
    private volatile HttpDnsResponseObserver observer;

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DnsConfig config) {
        this.config = config;
    }

    public void setHttpDnsResponseObserver(HttpDnsResponseObserver observer) {
        this.observer = observer;
    }

    /**
     * Looks domain up; the result goes to the observer with lookupTag.
     */
    public void getAddrByNameAsync(final String domain, final String lookupTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder addresses = new StringBuilder();
                try {
                    for (InetAddress address : InetAddress.getAllByName(domain)) {
                        if (addresses.length() > 0) addresses.append(';');
                        addresses.append(address.getHostAddress());
                    }
                } catch (Exception e) {
                    addresses.setLength(0);
                }
                HttpDnsResponseObserver current = observer;
                if (current != null) {
                    current.onHttpDnsResponse(domain, lookupTag, addresses.toString());
                }
            }
        }, "MSDKDnsResolver").start();
    }
}
