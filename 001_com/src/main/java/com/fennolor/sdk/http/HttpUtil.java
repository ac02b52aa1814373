/*
 * Entry points that check their arguments, record the URL and parameters on the listener, and then
 * start a POST or GET task on a new cached thread pool; the task delivers its outcome through that
 * same listener.
 */
package com.fennolor.sdk.http;

import android.os.Looper;

import com.fennolor.log.ZLLog;

import java.util.Hashtable;
import java.util.concurrent.Executors;

public class HttpUtil  {
    /**  日志输入标志 **/
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Http POST异步请求方法
     * @param url 请求的地址
     * @param httpParams 请求的参数
     * @param onResponse 回调的接口
     */
    public static void httpPostAsync(String url, Hashtable<String, String> httpParams, HttpResponseListener onResponse) {
        // With any null argument no task starts; a non-null listener still receives onError with a
        // message before the method returns.
        if (url == null || httpParams == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpPost url or params or onResponse is null !");
            }
            ZLLog.getInstance().d(TAG + " httpPost url or params is null !");
            return;
        }
        // POST is started only from the main thread; from any other thread the call just logs and
        // returns, without starting a task or calling the listener.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new Exception("must run in ui thread");
            } catch (Exception e){
                ZLLog.getInstance().d("httpPostAsync call error "+e.getMessage());
            }
        } else {
            ZLLog.getInstance().d(TAG + " httpPostAsync url:" + url + " params: " + httpParams);
            onResponse.setHttpResponseBaseInfo(url, httpParams.toString());
            HttpsUrlConnectPostAsync task = new HttpsUrlConnectPostAsync(url, httpParams, onResponse);
            // Each call builds a fresh cached pool, so concurrent requests do not queue behind one
            // another.
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public static void httpGetAsync(String url, Hashtable<String, String> httpParams, HttpResponseListener onResponse) {
        if (url == null || httpParams == null || onResponse == null) {
            if (onResponse != null) {
                onResponse.onError(TAG + " httpGet url or params or onResponse is null !");
            }
            ZLLog.getInstance().d(TAG + " httpGet url or params is null !");
            return;
        }
        // Unlike POST, GET has no thread check and can be started from any thread.
        ZLLog.getInstance().d(TAG + " httpGetAsync url:" + url + " params: " + httpParams);
        onResponse.setHttpResponseBaseInfo(url, httpParams.toString());
        HttpsUrlConnectGetAsync task = new HttpsUrlConnectGetAsync(url, httpParams, onResponse);
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
