/*
 * Holds URL parts, assembles them into a URL string, and checks host validity and scheme.
 */
package com.vallera.http.core;

import android.text.TextUtils;

import util.IpUtils;

public final class HttpRequest {
    public String port;
    public String path;
    public String scheme;
    public String host;

    public HttpRequest(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    String buildUrl() {

        StringBuilder builder = new StringBuilder();

        if ("http".equals(scheme)) {
            builder.append("http://");
        } else if ("https".equals(scheme)) {
            builder.append("https://");
        }


        if (!TextUtils.isEmpty(host)) {
            // IPv6 literals are wrapped in brackets
            builder.append(IpUtils.isIpv6(host) ? "[" + host + "]" : host);
        }

        if (!TextUtils.isEmpty(port)) {
            builder.append(":");
            builder.append(port);
        }

        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
            builder.append("/");
            builder.append(path);
        }

        return builder.toString();
    }

    boolean isHostValid() {
        return !TextUtils.isEmpty(host) && IpUtils.isValidHost(host);
    }

    boolean isHttps() {
        return "https".equals(scheme);
    }
}
