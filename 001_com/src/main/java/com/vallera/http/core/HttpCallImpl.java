/*
 * Binds one request to its engine and runs it through an interceptor chain, either on the caller's
 * thread (execute) or as an ExecutionTask on the engine's dispatcher pool. execute and enqueue use
 * only the network interceptors; enqueueAsync uses request, network and response interceptors in
 * that order. Queued tasks register themselves as running so cancelAll can reach them, then hand
 * the response to a delivery.
 */
package com.vallera.http.core;

import java.util.ArrayList;

class HttpCallImpl implements HttpCall {

    private final BaseRequest call;
    private final HttpEngine engine;


    HttpCallImpl(HttpEngine engine, BaseRequest call) {
        this.call = call;
        this.engine = engine;
    }

    /**
     * Each interceptor gets the previous one's response and may replace it; a null result is
     * passed on as is to the next. A response marked interrupted gets onInterrupted and ends the
     * chain early. Without an engine, the fresh response is returned untouched.
     */
    private HttpResponse runInterceptors(boolean networkOnly) {
        HttpResponse response = new HttpResponse();
        response.setRequest(call);
        if (engine == null) return response;
        ArrayList<Interceptor> interceptors;

        if (networkOnly) {
            interceptors = engine.getNetworkInterceptors();
        } else {
            interceptors = engine.getAllInterceptors();
        }


        if (interceptors == null) return response;
        //执行
        for (Interceptor interceptor : interceptors) {
            response = interceptor.intercept(call, response);
            if (response != null) {
                if (response.interrupted) {
                    response.onInterrupted();
                    return response;
                }
            }
        }
        return response;
    }

    @Override
    public HttpResponse execute() {

        return runInterceptors(true);
    }


    @Override
    public void enqueue(ResponseCallback cb) {
        if (engine == null) return;
        RequestDispatcher dispatcher = engine.getDispatcher();
        if (dispatcher == null) return;
        dispatcher.dispatch(new ExecutionTask(cb, true));
    }

    @Override
    public void enqueueAsync(ResponseCallback cb) {
        if (engine == null) return;
        RequestDispatcher dispatcher = engine.getDispatcher();
        if (dispatcher == null) return;
        dispatcher.dispatch(new ExecutionTask(cb, false));
    }

    class ExecutionTask implements CancelableTask {

        private final boolean networkOnly;
        private final ResponseCallback callback;

        ExecutionTask(ResponseCallback cb, boolean networkOnly) {
            this.callback = cb;
            this.networkOnly = networkOnly;
        }

        public String getCallName() {
            return call != null ? call.getClass().getSimpleName() : "";
        }

        @Override
        public void cancel() {
            if (call == null) return;
            call.stopRequest();
        }

        @Override
        public void run() {

            String oldName = null;


            try {
                oldName = Thread.currentThread().getName();
                // Names the pool thread after the request class and the thread id, for example
                // "FooRequest-17", for the length of the run; the finally block restores the old
                // name.
                Thread.currentThread().setName(getCallName() + "-" + Thread.currentThread().getId());
                // Registration comes before the chain so cancelAll can stop this request while it
                // runs.
                if (engine != null)
                    engine.addRunningTask(this);

                HttpResponse response = runInterceptors(networkOnly);

                if (call == null) return;
                // A request stopped during the chain still has its response delivered, flagged as
                // stopped.
                if (call.isStopped() && response != null) {
                    response.stopped = true;
                }
                ResponseDelivery deliverer;
                // The request's own delivery wins over the engine's; with neither one, the
                // callback is never invoked.
                if (call.delivery != null) {
                    deliverer = call.delivery;
                } else {
                    if (engine == null || engine.getDeliverer() == null) {
                        return;
                    }
                    deliverer = engine.getDeliverer();
                }

                deliverer.deliver(response, callback);
            } finally {
                if (oldName != null) {
                    Thread.currentThread().setName(oldName);
                }
                if (engine != null)
                    engine.removeRunningTask(this);

            }

        }

    }
}
