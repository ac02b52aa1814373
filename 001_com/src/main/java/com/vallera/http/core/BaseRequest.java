package com.vallera.http.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One request: its address (an HttpRequest), method, parameters and headers, plus the per-attempt
 * state that NetworkInterceptor fills in. Parameters are kept sorted by name, so the form string is
 * the same for the same values.
 */
public abstract class BaseRequest {

    public final HttpRequest httpRequest;
    private final String method;
    public final TreeMap<String, String> params = new TreeMap<>();
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    /** Attempts after the first; -1 takes the engine's setting. */
    public int maxRetryTime = -1;
    /** Positive values override the engine's timeouts. */
    public int connectTimeout;
    public int readTimeout;
    /** When set, used instead of the engine's delivery. */
    public ResponseDelivery delivery;

    public long startTime;
    public int retryTimes;
    public long currentTryTime;
    public long currentTryTimeConsume;
    public long currentGetOutputStreamTime;
    public long currentGetInputStreamTime;
    public boolean isAllRetriesFailed;
    public volatile HttpURLConnection httpURLConnection;

    private volatile boolean stopped;

    /**
     * @param method "GET" or "POST"
     */
    protected BaseRequest(HttpRequest httpRequest, String method) {
        this.httpRequest = httpRequest;
        this.method = method;
    }

    /**
     * The address, with the parameters as its query for GET; empty when the host is not valid.
     */
    public String getFullURLString() {
        if (httpRequest == null || !httpRequest.isHostValid()) return "";
        String url = httpRequest.buildUrl();
        if (isGetRequest() && hasParameters()) {
            url += "?" + constructAllParams();
        }
        return url;
    }

    /**
     * The parameters as a form string: name=value pairs, URL-encoded, joined by "&".
     */
    public String constructAllParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public boolean isPostRequest() {
        return "POST".equals(method);
    }

    public boolean isGetRequest() {
        return "GET".equals(method);
    }

    public boolean hasParameters() {
        return !params.isEmpty();
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public boolean isHttpsRequest() {
        return httpRequest != null && httpRequest.isHttps();
    }

    /** Null keeps the platform's verifier; a request may override it. */
    public HostnameVerifier getCustomHostnameVerifier() {
        return null;
    }

    /** Null keeps the platform's socket factory; a request may override it. */
    public SSLSocketFactory getCustomSSLSocketFactory() {
        return null;
    }

    void resetGetOutputStreamTimeAndGetInputStreamTime() {
        currentGetOutputStreamTime = 0;
        currentGetInputStreamTime = 0;
    }

    /**
     * Flags the request and drops a connection that is open, so that a blocking read ends now.
     */
    public void stopRequest() {
        stopped = true;
        HttpURLConnection connection = httpURLConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void onHttpStart() {
    }

    public void onHttpEnd(HttpResponse response) {
    }

    public void onHttpRetry(int tryTimes, int maxAttempts, BaseRequest request, HttpResponse response) {
    }
}
