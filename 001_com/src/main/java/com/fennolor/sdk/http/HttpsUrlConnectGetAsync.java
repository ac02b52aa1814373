/*
 * Runs a GET over HTTPS in the background: the parameters are URL-encoded into a query string, and
 * the connection gets fixed headers, timeouts, the SDK's hostname verifier and, unless
 * HttpConstant.useDns is set, its socket factory. The response code picks the outcome: 200 with a
 * readable body stores the text in resultStr, 408 or 504 sets the timeout state, anything else the
 * network error state, and the base class then reports it to the listener. Whatever happened, a
 * connect state is also sent to the SDK's common listener.
 */
package com.fennolor.sdk.http;

import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {
    /**  日志输入标志 **/
    private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();

    // GET =================================================================
    protected static String HTTPS_METHOD="GET";

    protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> params, HttpResponseListener onResponse){
        super(url,params,onResponse);
    }

    /**
     * 拼装GET网络请求URL
     * @return 返回拼装的URL字符串
     * @throws UnsupportedEncodingException
     */
    private String formatParams() throws UnsupportedEncodingException {
        // An empty table gives "", and doInBackground then leaves the URL without a "?".
        if(httpParams.isEmpty()){
            return "";
        }
        StringBuffer query = new StringBuffer("");
        // Keys are appended as they are and values URL-encoded as UTF-8, each pair followed by
        // '&'; for {q="a b"} the buffer holds "q=a+b&" and the trailing '&' is cut to give
        // "q=a+b". Pair order follows the Hashtable's iteration order.
        for (Map.Entry<String, String> entry : httpParams.entrySet()) {
            query.append(entry.getKey()).append("=");
            String value = entry.getValue();
            if(value != null){
                query.append(URLEncoder.encode(value, "UTF-8")).append("&");
            }else{
                query.append("&");
            }
        }
        return query.deleteCharAt(query.length() - 1).toString();
    }

    /**
     * 在线程中请求网络操作
     * @param params 请求过程中传递的参数
     * @return 请求结束后的返回值
     */
    @Override
    protected Object doInBackground(Object[] params) {
        httpsURLConnection =null;
       try {
            String getUrl = url;
            if(!httpParams.isEmpty()){
                String query = formatParams();
                getUrl = url + "?" + query;
            }
            URL urlObj = new URL(getUrl);
            httpsURLConnection = (HttpsURLConnection) urlObj.openConnection();
            System.setProperty("sun.net.http.allowRestrictedHeaders","true");
            // The Host header is set to the server host from HttpConstant, whatever host the URL
            // names.
            httpsURLConnection.setRequestProperty("Host", HttpConstant.getZlSvrHost());
            httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);
            httpsURLConnection.setRequestMethod(HTTPS_METHOD);
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setRequestProperty("Charset", "utf-8");
            // No body: with output on, the platform would send the request as a POST.
            httpsURLConnection.setDoOutput(false);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
            // With useDns set, the connection keeps its default socket factory.
            if(!HttpConstant.useDns){
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
            }
            httpsURLConnection.connect();
            // Only a 200 is read; other codes disconnect right away and set stateCode without
            // touching resultStr.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                ZLLog.getInstance().d(TAG+"HttpsUrlConnectGetAsync url="+urlObj+" getResponseCode:"+HttpURLConnection.HTTP_OK);
                StringBuffer sb = new StringBuffer("");
                if(getResponse(httpsURLConnection.getInputStream(), sb)){
                    stateCode ="";
                    resultStr=sb.toString();
                }else{
                    httpsURLConnection.disconnect();
                    stateCode = eNetworkError;
                }
            }else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                ZLLog.getInstance().d(TAG+"HttpsUrlConnectGetAsync url="+urlObj+" getResponseCode:"+httpsURLConnection.getResponseCode());
                httpsURLConnection.disconnect();
                stateCode = eNetworkTimeout;
            }else{
                ZLLog.getInstance().d(TAG+"HttpsUrlConnectGetAsync url="+urlObj+" getResponseCode:"+httpsURLConnection.getResponseCode());
                httpsURLConnection.disconnect();
                stateCode = eNetworkError;
            }
        } catch (Exception e) {
            if(httpsURLConnection!=null){
                httpsURLConnection.disconnect();
                // it has no response for onPostExecute to read
                httpsURLConnection = null;
            }
            ZLLog.getInstance().d(TAG+"HttpsUrlConnectGetAsyncException url="+url + ",params=" + params);
            Log.e("","",e);
            stateCode = eNetworkTimeout;
            resultStr="";
        }finally {
           // The connect state is "1" after a network error or timeout and "0" otherwise; a
           // failure while sending it is only logged and does not change stateCode or resultStr.
           try {
               JSONObject jsonObject = new JSONObject();
               jsonObject.put("url",url);
               if (stateCode.equals("info_msg_network_exception")||stateCode.equals("info_msg_network_timeout")){
                   if (FennoLorSDK.getCommonLinstener()!=null){
                       jsonObject.put("state","1");
                   }

               }else {
                   if (FennoLorSDK.getCommonLinstener()!=null){
                       jsonObject.put("state","0");
                   }
               }
               FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE,jsonObject.toString());
           }catch (Exception e){
               Log.e("","",e);
               ZLLog.getInstance().d("send http connect state eeror!");
           }
        }
        // onPostExecute does not use this return value; it reads the fields set above instead.
        return null;
    }
}
