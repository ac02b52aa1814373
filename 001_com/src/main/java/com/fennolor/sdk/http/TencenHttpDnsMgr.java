/*
 * Resolves domain names to IP addresses through MSDKDnsResolver. initTencenHttpDns must run first:
 * it reads the resolver settings from string resources, falls back to built-in defaults, and
 * initialises the resolver. getTencenHttpDnsIpWithSdk answers some inputs at once. Otherwise it
 * queues the callback under its domain in waitingCallbacks, installs the response observer and
 * starts an asynchronous lookup. When the observer hears back for a host, it passes the first
 * address to every callback queued for that host.
 */
package com.fennolor.sdk.http;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.HttpDnsResponseObserver;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TencenHttpDnsMgr {

    private static TencenHttpDnsMgr instance;
    private static final String DEFAULT_DNS_ID = "YOUR_DNS_ID";
    private static final String DEFAULT_DNS_KEY = "YOUR_DNS_KEY";
    private static final String DEFAULT_DNS_IP = "119.29.29.99";
    private static final String DEFAULT_DNS_TOKEN = "YOUR_DNS_TOKEN";
    private static final String DEFAULT_DNS_TIMEOUT = "6000";
    // Lookups waiting for their answer, by domain: the resolver has one observer for all of them.
    private static final HashMap<String, ArrayList<DnsCallback>> waitingCallbacks = new HashMap<>();


    public static TencenHttpDnsMgr getInstance() {
        if (instance == null) {
            synchronized (TencenHttpDnsMgr.class) {
                if (instance == null) {
                    instance = new TencenHttpDnsMgr();
                }
            }
        }
        return instance;
    }


    public static void initTencenHttpDns(Context context) {
        String dnsId;
        try{
            // getIdentifier returns 0 when no resource of that name exists, and getString(0) then
            // throws Resources.NotFoundException, which selects the default; each setting below
            // follows the same pattern.
            dnsId = context.getString(context.getResources().getIdentifier("tencent_http_dns_id", "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            dnsId = DEFAULT_DNS_ID;
            ZLLog.getInstance().d("res tencent_http_dns_id not found");
        }
        String dnsKey;
        try{
            dnsKey =context.getString(context.getResources().getIdentifier("tencent_http_dns_key", "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            dnsKey = DEFAULT_DNS_KEY;
            ZLLog.getInstance().d("res tencent_http_dns_key not found");
        }
        String dnsIp;
        try{
            dnsIp = context.getString(context.getResources().getIdentifier("tencent_http_dns_ip", "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            dnsIp = DEFAULT_DNS_IP;
            ZLLog.getInstance().d("res tencent_http_dns_ip not found");
        }
        String dnsToken;
        try{
            dnsToken = context.getString(context.getResources().getIdentifier("tencent_http_dns_token", "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            dnsToken= DEFAULT_DNS_TOKEN;
            ZLLog.getInstance().d("res tencent_http_dns_token not found");
        }
        String dnsTimeout;
        try{
            dnsTimeout = context.getString(context.getResources().getIdentifier("tencent_http_dns_timeout", "string", context.getPackageName()));
        }catch (Resources.NotFoundException e){
            dnsTimeout= DEFAULT_DNS_TIMEOUT;
            ZLLog.getInstance().d("res tencent_http_dns_timeout not found");
        }


        DnsConfig dnsConfig = new DnsConfig.Builder()
                .dnsId(dnsId)
                .dnsKey(dnsKey)
                .dnsIp(dnsIp)
                .https()
                .token(dnsToken)
                .logLevel(FennoLorSDK.isDebug() ? 2 : 6)
                .preLookupDomains(HttpConstant.getZlSvrUrl())
                .setCustomNetStack(1)
                .timeoutMills(Integer.parseInt(dnsTimeout))
                .build();

        MSDKDnsResolver.getInstance().init(context, dnsConfig);
    }


    public static void getTencenHttpDnsIpWithSdk(String domain, final DnsCallback callback) {
        // The callback must not be null. Null or empty domains and IP literals get null, and a set
        // http.proxyHost plus http.proxyPort gets an empty string; these answers come
        // synchronously on the caller's thread and start no lookup.
        if (null == domain || domain.isEmpty()) {
            callback.onResult(null);
            return;
        }

        //ip原样返回
        if (StringUtil.isIP(domain)) {
            callback.onResult(null);
            return;
        }

        //sdk暂时不处理代理
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            callback.onResult("");
            return;
        }

        // Concurrent requests for one domain share one list, so a single response answers them
        // all, though each call still starts its own lookup.
        synchronized (waitingCallbacks) {
            if (!waitingCallbacks.containsKey(domain)) {
                waitingCallbacks.put(domain, new ArrayList<DnsCallback>());
            }
            waitingCallbacks.get(domain).add(callback);
        }
        // The resolver holds one observer, so each call replaces the previous one with an
        // identical observer that serves every queued domain, not just this one.
        MSDKDnsResolver.getInstance().setHttpDnsResponseObserver(new HttpDnsResponseObserver() {
            @Override
            public void onHttpDnsResponse(String host, String lookupTag, Object addresses) {

                Object ip = addresses;
                ZLLog.getInstance().d("10000028", "" + ip);
                // The addresses are cast to String. When several are separated by ";", only the
                // first is passed on, so "A;B" becomes "A".
                String addressList = (String) addresses;
                //返回的ip列表用";"分割，只取第一个
                if (addressList.contains(";")) {
                    String[] ips = addressList.split(";");
                    ip = ips[0];
                }
                ArrayList<DnsCallback> callbacks;
                // The host's list is removed under the lock and its callbacks run outside it. A
                // later response for the same host then finds nothing, and a callback that asks
                // for that domain again joins a fresh list.
                synchronized (waitingCallbacks) {
                    callbacks = waitingCallbacks.remove(host);
                }
                if (callbacks != null) {
                    for (DnsCallback waiting : callbacks) {
                        waiting.onResult((String) ip);
                    }
                }
            }
        });
        // The current time in milliseconds is the lookup tag; the observer ignores it and matches
        // callbacks by host only.
        MSDKDnsResolver.getInstance().getAddrByNameAsync(domain, String.valueOf(System.currentTimeMillis()));


    }

    public interface DnsCallback {
        void onResult(String ip);
    }
}
