/*
 * Performs an HTTP request over HttpURLConnection with a bounded number of retries, tells
 * registered listeners about each attempt, and returns the response of the last attempt made.
 * intercept hands the request to executeWithRetries, which works out a retry budget from the
 * engine and the request, then calls executeAttempt until one succeeds or the budget runs out.
 * executeAttempt applies timeouts, SSL settings and headers, writes a POST body when there is one,
 * and reads the body only on status 200. Its finally block releases the connection, records timing
 * and fires the end event. The request object is shared, mutable state throughout: it holds
 * timestamps, the retry index, the live connection and the all-retries-failed flag.
 */
package com.vallera.http.core;

import android.text.TextUtils;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

class NetworkInterceptor implements Interceptor {
    private final HttpEngine engine;
    /**
     * Kept in registration order: start and retry events go from first to last, end events from
     * last to first.
     */
    private final ArrayList<HttpEventListener> listeners = new ArrayList<>();

    /**
     * Runs before each retry, with the 1-based retry index and the response of the failed attempt
     * before it.
     */
    private void notifyRetry(int retryCount, int maxRetries, BaseRequest request, HttpResponse lastResponse) {
        if (this.listeners.size() == 0) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HttpEventListener) it.next()).onHttpRetry(retryCount, maxRetries, request, lastResponse);
        }
    }

    private void notifyStart(BaseRequest request) {
        if (this.listeners.size() == 0) {
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HttpEventListener) it.next()).onHttpStart(request);
        }
    }

    // End events are delivered in reverse registration order.
    private void notifyEnd(BaseRequest request, HttpResponse response) {
        if (this.listeners.size() == 0) {
            return;
        }
        ListIterator<HttpEventListener> it = this.listeners.listIterator(this.listeners.size());
        while (it.hasPrevious()) {
            it.previous().onHttpEnd(request, response);
        }
    }

    /**
     * Nulls are ignored, but duplicates are not, so a listener added twice gets every event twice.
     */
    void addListener(HttpEventListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    NetworkInterceptor(HttpEngine engine) {
        this.engine = engine;
    }

    @Override
    public HttpResponse intercept(BaseRequest request, HttpResponse response) {
        // A null request gets the incoming response back unchanged; otherwise the incoming
        // response is discarded and a fresh one is built.
        if (request == null) {
            return response;
        }
        return executeWithRetries(request);
    }

    private HttpResponse executeWithRetries(BaseRequest request) {
        HttpResponse lastResp = new HttpResponse();
        if (request == null) {
            return lastResp;
        }
        lastResp.setRequest(request);
        request.startTime = System.currentTimeMillis();
        // Without an engine the global budget is 0; the engine's value is clamped to the range
        // 0..5.
        int globalConfigMaxTryCount = 0;
        if (this.engine != null) {
            globalConfigMaxTryCount = this.engine.getMaxRetries();
            if (globalConfigMaxTryCount > 5) {
                globalConfigMaxTryCount = 5;
            } else if (globalConfigMaxTryCount < 0) {
                globalConfigMaxTryCount = 0;
            }
        }
        // A per-request value above 5 is capped at 5; a negative one falls back to the global setting.
        int maxTryCount = 5;
        // For example, maxRetryTime -1 with an engine value of 7 gives 5, and maxRetryTime 0 turns
        // retries off.
        if (request.maxRetryTime <= 5) {
            if (request.maxRetryTime < 0) {
                maxTryCount = globalConfigMaxTryCount;
            } else {
                maxTryCount = request.maxRetryTime;
            }
        }
        // The first attempt counts as the last try only when no retries are allowed, so only then
        // can it set isAllRetriesFailed.
        lastResp = executeAttempt(request, maxTryCount <= 0);
        if (lastResp != null && lastResp.isSuccess()) {
            return lastResp;
        }
        int retry = 0;
        // There are at most 1 + maxTryCount attempts. With maxTryCount 2 the sequence is the
        // initial try, then retry 1 (retry 0, not last), then retry 2 (retry 1 equals maxTryCount
        // - 1, so it is flagged as the last).
        while (retry < maxTryCount) {
            int retryIndex = retry + 1;
            request.retryTimes = retryIndex;
            notifyRetry(retryIndex, maxTryCount, request, lastResp);
            lastResp = executeAttempt(request, retry == maxTryCount + -1);
            if (lastResp == null || !lastResp.isSuccess()) {
                retry = retryIndex;
            } else {
                return lastResp;
            }
        }
        // When every attempt fails, the caller gets the response of the final attempt.
        return lastResp;
    }

    private HttpResponse executeAttempt(BaseRequest request, boolean isLastTry) {
        // params and url are declared outside the try so that the logging in finally can show them
        // even after an early return or an exception.
        String params = "";
        HttpResponse response = new HttpResponse();
        if (request == null) {
            return response;
        }
        response.setRequest(request);
        // The start event fires before any validation. An empty URL still produces both events,
        // because the early return runs through finally.
        notifyStart(request);
        request.currentTryTime = System.currentTimeMillis();
        String url = "";
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bodyStream = null;
        try {
            // The per-attempt timers are cleared so that a retry does not report the previous
            // attempt's timings.
            request.resetGetOutputStreamTimeAndGetInputStreamTime();
            url = request.getFullURLString();
            if (TextUtils.isEmpty(url)) {
                return response;
            }
            URLConnection urlConnection = new URL(url).openConnection();
            if (urlConnection == null) {
                return response;
            }
            // A URL whose scheme does not give an HTTP connection returns a response with no
            // status set and no exception.
            if (!(urlConnection instanceof HttpURLConnection)) {
                return response;
            }
            connection = (HttpURLConnection) urlConnection;
            request.httpURLConnection = connection;
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx is not 200 and its body is never read.
            connection.setInstanceFollowRedirects(false);
            applyTimeouts(connection, request);
            applySslSettings(connection, request);
            applyHeaders(connection, request);
            connection.setDoInput(true);
            params = request.constructAllParams();
            if (request.isPostRequest()) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A body is written only when the request has parameters and their string is
                // non-empty; a POST without parameters sends no body.
                if (!(!request.hasParameters() || TextUtils.isEmpty(params))) {
                    byte[] contents = params.getBytes("UTF-8");
                    // The length is the UTF-8 byte count, not the character count: a two-character
                    // string with one accented letter gives 3.
                    int contentLength = contents.length;
                    connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
                    // Fixed-length streaming sends the body without buffering it, and the bytes
                    // written must equal the declared length.
                    connection.setFixedLengthStreamingMode(contentLength);
                    long outputStreamTime = System.currentTimeMillis();
                    // isStopped is checked before each blocking step (output stream, response
                    // code, input stream), so a stop request ends the attempt at the next of these
                    // points.
                    if (request.isStopped()) {
                        return response;
                    }
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    os.write(contents);
                    // This measures both opening the output stream and writing the body.
                    request.currentGetOutputStreamTime = System.currentTimeMillis() - outputStreamTime;
                    os.flush();
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (request.isGetRequest()) {
                connection.setRequestMethod("GET");
            }
            if (request.isStopped()) {
                return response;
            }
            // This blocks until the status line arrives, and the read timeout set above limits the
            // wait.
            response.statusCode = connection.getResponseCode();
            // Only 200 reads a body; other 2xx codes such as 204 leave body unset, and finally
            // treats them as failures for the last-try flag.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                long inputStreamTime = System.currentTimeMillis();
                if (request.isStopped()) {
                    return response;
                }
                inputStream = connection.getInputStream();
                request.currentGetInputStreamTime = System.currentTimeMillis() - inputStreamTime;
                bodyStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; a zero count also stops
                // it.
                while (true) {
                    int count = inputStream.read(data);
                    if (count <= 0) {
                        break;
                    }
                    bodyStream.write(data, 0, count);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                response.body = new String(bodyStream.toByteArray(), "UTF-8");
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            response.exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            response.exception = e;
        } finally {
            // Every outcome releases the connection and reports the attempt.
            closeStreams(inputStream, bodyStream);
            if (connection != null) {
                connection.disconnect();
            }
            request.httpURLConnection = null;
            request.currentTryTimeConsume = System.currentTimeMillis() - request.currentTryTime;
            // The flag is set only on the designated last attempt and only when the status is not
            // 200.
            if (isLastTry && response.statusCode != HttpURLConnection.HTTP_OK) {
                request.isAllRetriesFailed = true;
            }
            // The end event fires after currentTryTimeConsume is set, so listeners can read the
            // duration of this attempt.
            notifyEnd(request, response);
            Logger.debug("HTTP", "Network response url = " + url);
            Logger.debug("HTTP", "Network response param = " + params);
            Logger.debug("HTTP", "Network response code = " + response.statusCode);
            Logger.debug("HTTP", "Network response message = " + response.body);
            // This is logged at error level after every attempt, including successful ones where
            // the exception is null.
            Logger.error("HTTP", "Network response exception = " + response.exception + " Is stop = " + request.isStopped());
        }
        return response;
    }

    /**
     * Entries with an empty or null key are skipped and values are passed as they are. HashMap
     * iteration order is not defined, and a Content-Length set later for POST bodies replaces any
     * header of that name.
     */
    private void applyHeaders(HttpURLConnection connection, BaseRequest request) {
        if (request == null) {
            return;
        }
        HashMap<String, String> httpHeaders = request.getHttpHeaders();
        if (httpHeaders == null) {
            return;
        }
        if (httpHeaders.size() <= 0) {
            return;
        }
        for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                connection.setRequestProperty(key, value);
            }
        }
    }

    /**
     * Precedence: a positive request value, then the engine value, then 15000 when that is not
     * positive. For example, request 0 with engine 0 gives 15000, and request 5000 gives 5000
     * whatever the engine says.
     */
    private void applyTimeouts(HttpURLConnection connection, BaseRequest request) {
        if (connection == null) {
            return;
        }
        int defaultConnectTimeout = 15000;
        int defaultReadTimeout = 15000;
        if (this.engine != null) {
            defaultConnectTimeout = this.engine.connectTimeout;
            defaultReadTimeout = this.engine.readTimeout;
        }
        int connectTimeout = defaultConnectTimeout;
        int readTimeout = defaultReadTimeout;
        if (request != null && request.connectTimeout > 0) {
            connectTimeout = request.connectTimeout;
        }
        if (request != null && request.readTimeout > 0) {
            readTimeout = request.readTimeout;
        }
        if (readTimeout <= 0) {
            readTimeout = 15000;
        }
        if (connectTimeout <= 0) {
            connectTimeout = 15000;
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * Custom verifier and socket factory are applied only when the request reports HTTPS and the
     * connection really is an HttpsURLConnection. Any setting left null keeps the platform
     * default.
     */
    private static void applySslSettings(HttpURLConnection connection, BaseRequest request) {
        if (connection == null) {
            return;
        }
        if (request == null) {
            return;
        }
        if (!request.isHttpsRequest()) {
            return;
        }
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
            HostnameVerifier customHostnameVerifier = request.getCustomHostnameVerifier();
            if (customHostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(customHostnameVerifier);
            }
            SSLSocketFactory customSSLSocketFactory = request.getCustomSSLSocketFactory();
            if (customSSLSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(customSSLSocketFactory);
            }
        }
    }

    /**
     * Each close failure is printed and swallowed, so the finally block in executeAttempt still
     * goes on to disconnect and notify listeners.
     */
    private void closeStreams(InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
