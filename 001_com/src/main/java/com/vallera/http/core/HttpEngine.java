/*
 * Holds the interceptor lists, the dispatcher, the delivery, and the timeout and retry settings
 * shared by every call it creates. Event listeners attach to its single NetworkInterceptor, the
 * only member of the network list. Calls read copies of the lists, so interceptors added during a
 * call affect only later calls. Running tasks sit in a concurrent queue for cancelAll.
 */
package com.vallera.http.core;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpEngine {

    private final ArrayList<Interceptor> requestInterceptors = new ArrayList<>();
    private final ArrayList<Interceptor> responseInterceptors = new ArrayList<>();
    private final ArrayList<Interceptor> networkInterceptors = new ArrayList<>();
    private int maxRetries = 2;
    /**
     * Public and shared by all calls; CentauriHttpClient overwrites these with provider values.
     */
    public int connectTimeout = 15_000;
    public int readTimeout = 15_000;
    private NetworkInterceptor defaultCallHandler;
    private RequestDispatcher dispatcher;
    private final ConcurrentLinkedQueue<CancelableTask> runningTasks = new ConcurrentLinkedQueue<>();
    private ResponseDelivery deliverer;

    public HttpEngine(HttpConfig config) {

        // The field is static, so building a second engine replaces the config the first one put
        // in ContextHolder.
        ContextHolder.config = config;

        defaultCallHandler = new NetworkInterceptor(this);
        networkInterceptors.add(defaultCallHandler);

        this.dispatcher = new RequestDispatcher();
        this.deliverer = new MainThreadDelivery();
    }

    public void addRequestInterceptor(Interceptor interceptor) {
        synchronized (this) {
            if (interceptor != null)
                requestInterceptors.add(interceptor);
        }
    }

    public void addEventListener(HttpEventListener listener) {
        if (listener != null)
            defaultCallHandler.addListener(listener);
    }

    public void addResponseInterceptor(Interceptor interceptor) {
        synchronized (this) {
            if (interceptor != null)
                responseInterceptors.add(interceptor);
        }
    }

    /**
     * Only tasks that have entered run() are in the queue; each cancel stops its request.
     */
    public void cancelAll() {
        for (CancelableTask task : runningTasks) {
            task.cancel();
        }
    }

    public ResponseDelivery getDeliverer() {
        return deliverer;
    }

    public RequestDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Builds a fresh list on each call, ordered request, network, response.
     */
    public synchronized ArrayList<Interceptor> getAllInterceptors() {
        ArrayList<Interceptor> list = new ArrayList<>();
        list.addAll(requestInterceptors);
        list.addAll(networkInterceptors);
        list.addAll(responseInterceptors);
        return list;
    }

    public ArrayList<Interceptor> getNetworkInterceptors() {
        return new ArrayList<>(networkInterceptors);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public HttpCall newCall(BaseRequest request) {
        return new HttpCallImpl(this, request);
    }

    public void addRunningTask(CancelableTask task) {
        if (task != null) {
            runningTasks.add(task);
        }
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void removeRunningTask(CancelableTask task) {
        if (task != null) {
            runningTasks.remove(task);
        }
    }
}
