/*
 * Base for one-shot HTTPS tasks: a subclass performs the request in doInBackground and fills
 * stateCode and resultStr, and onPostExecute turns them into a listener call plus a log entry. An
 * empty stateCode means success, and resultStr goes to onResponse; any other value goes to
 * onError. Timing uses the start time taken in the constructor and the end time set when
 * getResponse finishes reading, and static counters keep a rolling window of the last 20 durations
 * shared by all tasks.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.log.ZLLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract  class HttpsUrlConnectBaseAsync extends AsyncTask<Object, Integer, Object> {
    /**  日志输入标志 **/
    private static final String TAG = HttpsUrlConnectBaseAsync.class.getSimpleName();
    static final int READ_TIMEOUT=15000;
    static final int CONNECT_TIMEOUT=15000;
    //当前连接
    protected HttpsURLConnection httpsURLConnection=null;
    //如果请求失败的 状态和code
    protected String stateCode="";
    //请求成功 服务器返回的解析后信息
    protected String resultStr="";
    //最终结果回调接口
    protected HttpResponseListener onResponse;
    //请求地址
    protected String url;
    //请求参数
    protected Hashtable<String,String> httpParams = new Hashtable<String, String>();
    //网络错误
    protected static final String eNetworkError = "info_msg_network_exception";
    //网络超时
    protected static final String eNetworkTimeout = "info_msg_network_timeout";
    /**
     * 存储请求开始时的时间(UTC time)
     */
    private long mRequestTime;

    /**
     * 存储请求接收到后台数据的时间(UTC time)
     */
    private long mResponseTime;

    /**
     * mRequestCount counts durations ever recorded, and mRequestIndex is the next slot of
     * mRequestTimes to overwrite, wrapping at REQUEST_MAX_COUNT.
     */
    private static final int REQUEST_MAX_COUNT=20;
    private static int mRequestCount = 0;
    private static int mRequestIndex = 0;
    private static int[] mRequestTimes = new int[REQUEST_MAX_COUNT];

    protected HttpsUrlConnectBaseAsync(String url, Hashtable<String, String> params,HttpResponseListener onResponse){
        this.url=url;
        this.onResponse=onResponse;
        if(params!=null){
            // The entries are copied into this task's own table, so later changes to the caller's
            // table do not alter this request.
            this.httpParams.putAll(params);
        }
        // Each task keeps its own start time, so getResponseTime measures this request alone.
        mRequestTime = System.currentTimeMillis();
        String requestParam = "";
        if(params!=null){
            Hashtable<String, String> tempHttpParams = new Hashtable<String, String>(params);
            // The appkey entry is removed from the logged copy only; the request itself still
            // carries it.
            tempHttpParams.remove("appkey");
            requestParam = tempHttpParams.toString();
        }
        ZLLog.getInstance().i("90000000", "{url=" + url + ",requestParam=" + requestParam + "}");
    }

    /**
     * 获得同步请求返回的内容
     * @param input 同步请求返回的inputStream
     * @param response 请求返回的内容的input流的读取内容到此参数中
     * @return 同步请求的结果 Return true success,else fail.
     */
    protected boolean getResponse(InputStream input, StringBuffer response) {
        BufferedReader bufferedReader = null;
        if (input == null) {
            ZLLog.getInstance().d(TAG+"getResponse inputStream is null ");
            return false;
        }
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            // Lines are appended without separators, so a body "a\nb" arrives as "ab".
            while (true) {
                String strLine = bufferedReader.readLine();
                if (strLine == null) {
                    break;
                }
                response.append(strLine);
            }
            // The end time is set only after a complete read; a failed read leaves it at 0.
            mResponseTime = System.currentTimeMillis();
            ZLLog.getInstance().d(TAG+"Http Response = " + response.toString());
            return true;
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG+"getResponse Exception=" + e.getMessage());
        } finally {

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {}
            }
        }
        return false;
    }


    protected void onStop() {
        cancel(true);
    }


    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);
        Map<String,String> params=new LinkedHashMap<String,String>();
        params.put("url",this.url);
        Hashtable<String, String> tempHttpParams = new Hashtable<String, String>(this.httpParams);
        tempHttpParams.remove("appkey");
        params.put("requestParam", tempHttpParams.toString());
        try {
            // A request that failed before any response has no connection left, and no code.
            params.put("responseCode", httpsURLConnection != null ? httpsURLConnection.getResponseCode() + "" : "");
            // An empty stateCode is success; otherwise network errors and other failures are
            // logged under separate codes before onError receives stateCode itself.
            if(stateCode.equals("")) {
                params.put("responseParam", resultStr);
                params.put("resTime", getAverageResponseTime());
                ZLLog.getInstance().i("90000001", params.toString());
                onResponse.onResponse(resultStr);
            }else{
                if(stateCode.equals(eNetworkError)) {
                    ZLLog.getInstance().w("90000005",params.toString());
                }else{
                    ZLLog.getInstance().w("90000004",params.toString());
                }
                onResponse.onError(stateCode);
            }
        } catch (SocketTimeoutException e){
            ZLLog.getInstance().w("90000004",params.toString());
            onResponse.onError(eNetworkTimeout);
        }catch (Exception e) {
            ZLLog.getInstance().w("90000006",e.getMessage());
            onResponse.onError(eNetworkError);
        }
        httpsURLConnection = null;
        onStop();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ZLLog.getInstance().d(TAG+"HttpsUrlConnectBaseAsync onPreExecute");
    }

    String getAverageResponseTime() {
        // The counter grows before the division below, so count is at least 1 and the average
        // never divides by zero.
        mRequestCount ++;

        mRequestTimes[mRequestIndex++] = getResponseTime();
        if (mRequestIndex >= REQUEST_MAX_COUNT ) {
            mRequestIndex = 0;
        }
        // Until the window fills only the slots written so far are averaged; afterwards all 20
        // are, so the oldest durations drop out. Example: durations 100, 200 and 300 ms give
        // (100+200+300)/3 = 200.0.
        int count = mRequestCount > REQUEST_MAX_COUNT ? REQUEST_MAX_COUNT:mRequestCount ;

        double averageResponseTime = 0;
        for(int i = 0 ; i < count; i++) {

            averageResponseTime += mRequestTimes[i];

        }

        averageResponseTime = averageResponseTime / count;

        // Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, and ends as 123.46.
        averageResponseTime = Math.round(averageResponseTime*100) / 100.0;

        return "" + averageResponseTime;
    }

    int getResponseTime() {

        // Milliseconds between this task's start and end times, narrowed to int.
        return (int) (mResponseTime - mRequestTime);

    }
}
