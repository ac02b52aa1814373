/*
 * Wraps an HttpEngine with app-level settings (app id, secret, token, user agent, timeout
 * providers, headers, cookies and secure storage through RequestHelper) and wires a fixed set of
 * listeners and interceptors into it. Callers set these values, call start() once, then send
 * requests through execute (all interceptors, callback), executeAsync (network interceptors only)
 * or newCall (blocking, network interceptors only). Listeners are built with the client itself;
 * TimeoutUpdater uses it to call applyTimeouts. The other package-private hooks forward to
 * whatever handler is set when they are called and do nothing when it is null.
 */
package com.vallera.http.centaurihttp;

import android.content.Context;
import android.text.TextUtils;

import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpCall;
import com.vallera.http.core.HttpConfig;
import com.vallera.http.core.HttpEngine;
import com.vallera.http.core.HttpEventListener;
import com.vallera.http.core.HttpResponse;
import com.vallera.http.core.Interceptor;
import com.vallera.http.core.ResponseCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import helper.RequestHelper;
import util.CryptoConfig;

public class CentauriHttpClient {

    private final HttpEngine engine;
    private final RequestHelper requestHelper;
    /**
     * Guards start() so the listeners and interceptors are registered on the engine at most once,
     * even when several threads call start together.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private String appId;
    private AppEventListener.Secret secret;

    private String userAgent;
    private String token;
    private Context context;
    private ResponseListener responseListener;
    private ResponseHandler responseHandler;
    private RequestProcessor requestProcessor;
    private ConnectTimeoutProvider connectTimeoutProvider;
    private ReadTimeoutProvider readTimeoutProvider;
    private ResultCallback resultCallback;
    private RequestSigner signer;

    private boolean signingEnabled = true;
    private boolean cancelled = false;

    public CentauriHttpClient(HttpConfig config) {
        engine = new HttpEngine(config);
        requestHelper = new RequestHelper();
    }

    /**
     * Accepts only 1 to 20000 inclusive. Any other value, such as 0 or 30000, is dropped and the
     * engine keeps its current value, which is 15000 until changed. The engine field is shared, so
     * the value applies to every request started afterwards.
     */
    private void setConnectTimeout(int timeout) {
        if (timeout > 0 && timeout <= 20000)
            engine.connectTimeout = timeout;
    }

    /**
     * Uses the same 1 to 20000 rule as the connect timeout, applied to the engine's read timeout.
     */
    private void setReadTimeout(int timeout) {
        if (timeout > 0 && timeout <= 20000)
            engine.readTimeout = timeout;
    }

    public void setUserAgent(String agent) {
        // An empty or null agent is ignored and the previous value stays in place.
        if (TextUtils.isEmpty(agent)) return;
        this.userAgent = agent;
    }

    public void setSigner(RequestSigner signer) {
        this.signer = signer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addCookie(String host, String key, String value) {
        requestHelper.addCookie(host, key, value);
    }

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSecret(AppEventListener.Secret secret) {
        this.secret = secret;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setRequestProcessor(RequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    public void setConnectTimeoutProvider(ConnectTimeoutProvider connectTimeoutProvider) {
        this.connectTimeoutProvider = connectTimeoutProvider;
    }

    public void setReadTimeoutProvider(ReadTimeoutProvider readTimeoutProvider) {
        this.readTimeoutProvider = readTimeoutProvider;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Unlike putHeader, this makes no argument checks; all three values go straight to
     * RequestHelper.
     */
    public void removeHeader(String key, String host, String value) {
        requestHelper.removeHeader(key, host, value);
    }

    public void putHeader(String key, String host, String value) {
        // An empty or null key, host or value drops the whole call, so nothing reaches
        // RequestHelper.
        if (TextUtils.isEmpty(key)) return;
        if (TextUtils.isEmpty(host)) return;
        if (TextUtils.isEmpty(value)) return;
        requestHelper.putHeader(key, host, value);
    }

    /**
     * Registers the listeners and interceptors once; later calls do nothing.
     */
    public void start() {
        // appId, secret and context must be set before this point. AppEventListener is handed the
        // appId and secret values rather than the client, and CryptoConfig.init is given context
        // here.
        if (!started.compareAndSet(false, true))
            return;

        // Sets the engine's retry limit; the value equals the engine's default.
        engine.setMaxRetries(2);
        if (signingEnabled) {
            engine.addEventListener(new AppEventListener(appId, secret));
        }

        // Listeners are added to the engine's network interceptor in this order, and each one
        // built with this client gets it for callbacks.
        engine.addEventListener(new RequestLogListener(this));

        engine.addEventListener(new TimeoutUpdater(this));

        engine.addEventListener(new ResponseReportListener(this));

        engine.addEventListener(new ResultDispatchListener(this));

        engine.addEventListener(new RetryEventListener(this));

        // Relays start, retry and end events to the request object itself.
        engine.addEventListener(new RequestEventForwarder());

        engine.addEventListener(new CallbackEventListener(this));

        // Request interceptors run in the order they were added. Any added through addInterceptor
        // before start run ahead of these two, and any added after start run behind them.
        engine.addRequestInterceptor(new RequestParamInterceptor(this));

        engine.addRequestInterceptor(new RequestHeaderInterceptor(this));

        // Response interceptors run after the network interceptor, and only for requests sent with
        // execute. executeAsync and newCall use the network interceptors alone.
        engine.addResponseInterceptor(new ResponseParseInterceptor(this));

        CryptoConfig.init(context);
        // Registers the cipher transformation and algorithm names with CryptoConfig once it has
        // been initialized with the context.
        CryptoConfig.register(CryptoConfig.KEY_TRANSFORMATION, "AES/CBC/PKCS5Padding");
        CryptoConfig.register(CryptoConfig.KEY_ALGORITHM, "AES");

    }

    /**
     * TimeoutUpdater calls this on every request start, so the providers are polled each time and
     * may return a different value per request. A null provider leaves that timeout unchanged.
     */
    void applyTimeouts() {
        if (connectTimeoutProvider != null) {
            setConnectTimeout(connectTimeoutProvider.getConnectTimeout());
        }
        if (readTimeoutProvider != null) {
            setReadTimeout(readTimeoutProvider.getReadTimeout());
        }
    }

    /**
     * Does nothing when no ResultCallback is set.
     */
    void notifyCallback(String result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    /**
     * Appends to the request interceptors, which run before the network interceptor and only on
     * the execute path (enqueueAsync).
     */
    public void addInterceptor(Interceptor interceptor) {
        engine.addRequestInterceptor(interceptor);
    }

    public void addEventListener(HttpEventListener eventListener) {
        if (eventListener != null)
            engine.addEventListener(eventListener);
    }

    /**
     * Appends to the engine's response interceptors, not its network interceptor list, so it runs
     * after the network step and only on the execute path.
     */
    public void addNetworkInterceptor(Interceptor interceptor) {
        engine.addResponseInterceptor(interceptor);
    }

    /**
     * Stops only tasks already running on a dispatcher thread. Tasks still queued in the pool have
     * not yet joined the engine's running list.
     */
    public void cancelAll() {
        engine.cancelAll();
    }

    public void initStore(Context context, String appKey, String storeType, String isAssets) {
        requestHelper.initStore(context, appKey, storeType, isAssets);
    }

    public void initSession(Context context, String appKey, String value, String storeType) {
        requestHelper.initSession(context, appKey, value, storeType);
    }

    /**
     * Binds the callback to its request before enqueueing. The request then passes through all
     * interceptors on a pool thread, and the result goes to the request's own delivery or to the
     * engine's main-thread delivery.
     */
    public void execute(CentauriHttpRequest request, RequestCallback requestCallBack) {
        if (requestCallBack != null)
            requestCallBack.setCentauriHttpRequest(request);

        HttpCall call = engine.newCall(request);
        call.enqueueAsync(requestCallBack);
    }

    /**
     * A null request is silently ignored. Otherwise only the network interceptors run, and the
     * request and response interceptors are skipped.
     */
    void executeAsync(CentauriHttpRequest request, ResponseCallback callback) {
        if (request != null) {
            HttpCall call = engine.newCall(request);
            call.enqueue(callback);
        }
    }

    /**
     * Blocks the calling thread until the network interceptors finish, with no delivery or
     * callback. The result is whatever the last interceptor returned, including an interrupted
     * response.
     */
    public HttpResponse newCall(CentauriHttpRequest request) {
        HttpCall call = engine.newCall(request);
        return call.execute();
    }

    String getUserAgent() {
        return userAgent;
    }

    public RequestSigner getSigner() {
        return signer;
    }

    Context getContext() {
        return context;
    }

    RequestHelper getRequestHelper() {
        return requestHelper;
    }

    public String getCookie(String host, String key) {
        return requestHelper.getCookie(host, key);
    }

    /**
     * Returns the RequestProcessor's result, or null when no processor is set; isSameRequestType
     * treats null as no match.
     */
    CentauriHttpRequest signRequest(CentauriHttpRequest request) {
        if (requestProcessor != null)
            return requestProcessor.process(request);
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getHeader(String key, String host) {
        return requestHelper.getHeader(key, host);
    }

    public String getSessionValue(String appKey, String storeType) {
        return requestHelper.getSessionValue(appKey, storeType);
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * True only when the processor returns a request whose simple class name equals the given
     * one's. A processor returning a new instance of the same class gives true; one returning
     * another class, or null, gives false. The processor is invoked on every check.
     */
    public boolean isSameRequestType(BaseRequest call) {
        if (call == null) return false;
        if (!(call instanceof CentauriHttpRequest)) return false;
        CentauriHttpRequest request = signRequest((CentauriHttpRequest) call);
        if (request == null) return false;
        String processedName = request.getClass().getSimpleName();
        if (TextUtils.isEmpty(processedName)) return false;
        String simpleName = call.getClass().getSimpleName();
        if (TextUtils.isEmpty(simpleName)) return false;
        if (simpleName.equals(processedName)) return true;
        return false;
    }


    public boolean checkStorage(Context context, String storeType, String appKey, String alias) {
        return requestHelper.checkStorage(context, storeType, appKey, alias);
    }

    /**
     * Null responses and responses with an empty body are dropped before the optional handler sees
     * them.
     */
    void dispatchResponse(HttpResponse response) {

        if (response == null) return;
        if (TextUtils.isEmpty(response.body)) return;

        if (responseHandler != null) {
            responseHandler.handle(response);
        }

    }

    /**
     * Does nothing without a ResponseListener; notifyFailure behaves the same way.
     */
    void notifySuccess(BaseRequest call, HttpResponse response) {
        if (responseListener != null) {
            responseListener.onSuccess(call, response);
        }
    }


    void notifyFailure(BaseRequest call, HttpResponse response) {
        if (responseListener != null) {
            responseListener.onFailure(call, response);
        }
    }

    public void putSecure(Context context, String storeType, String appKey, String alias, String value) {
        requestHelper.putSecure(context, storeType, appKey, alias, value);
    }

    public void removeSecure(Context context, String storeType, String onHeader, String appKey, String alias) {
        requestHelper.removeSecure(context, storeType, onHeader, appKey, alias);
    }

    public void saveSecure(Context context, String storeType, String appKey, String alias, String value) {
        requestHelper.saveSecure(context, storeType, appKey, alias, value);
    }


    /**
     * Receives the string passed to notifyCallback.
     */
    public interface ResultCallback {
        void onResult(String res);
    }


    /**
     * applyTimeouts polls this at each request start; values outside 1 to 20000 are ignored.
     */
    public interface ConnectTimeoutProvider {
        int getConnectTimeout();
    }

    /**
     * Its result is what signRequest returns; returning null makes isSameRequestType false.
     */
    public interface RequestProcessor {
        CentauriHttpRequest process(CentauriHttpRequest request);
    }

    /**
     * applyTimeouts polls this at each request start; values outside 1 to 20000 are ignored.
     */
    public interface ReadTimeoutProvider {
        int getReadTimeout();
    }

}
