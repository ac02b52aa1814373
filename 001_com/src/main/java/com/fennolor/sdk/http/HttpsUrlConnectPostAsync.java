/*
 * Sends a form-encoded HTTPS POST of httpParams to url on the background thread and leaves the
 * outcome in the inherited stateCode and resultStr fields, always returning null. The connection
 * is set up first, with ZLSSLSocketUtil supplying the hostname verifier and, unless
 * HttpConstant.useDns is set, the socket factory. The body is then written, and the response code
 * is read and mapped to a state string. Whatever happens, the finally block reports "0" or "1" for
 * the url to the SDK's common listener under HTTP_CONNECT_STATE.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {
    private static final String TAG = "HttpsUrlConnectPostAsync";

    protected static String HTTPS_METHOD = "POST";

    protected HttpsUrlConnectPostAsync(String url, Hashtable<String, String> params,
                                       HttpResponseListener httpListener) {
        super(url, params, httpListener);
    }

    @Override
    protected Object doInBackground(Object... params) {
        httpsURLConnection = null;
        try {
            URL urlObj = new URL(url);
            httpsURLConnection = (HttpsURLConnection) urlObj.openConnection();
            httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);
            httpsURLConnection.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx answer reaches the last else branch and is
            // recorded as info_msg_network_exception.
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
            // With useDns set, the connection keeps the platform's default socket factory and only
            // the custom hostname verifier applies.
            if (!HttpConstant.useDns) {
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
            }

            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : httpParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && !TextUtils.isEmpty(key)) {
                    if (value == null) {
                        value = "";
                    }
                    jsonObject.put(key, value);
                }
            }

            // Builds the body as key=value& pairs in Hashtable iteration order, URL-encoding only
            // the values and turning a null value into an empty one: {a:"x y", b:null} gives
            // "a=x+y&b=&" before the trim.
            StringBuffer strBuffer = new StringBuffer("");
            for (Map.Entry<String, String> entry : httpParams.entrySet()) {
                strBuffer.append(entry.getKey()).append("=");
                String value = entry.getValue();
                if (value != null) {
                    strBuffer.append(URLEncoder.encode(value, "UTF-8")).append("&");
                } else {
                    strBuffer.append("").append("&");
                }
            }
            // Drops the trailing "&". With no params the buffer is empty and the body is empty.
            if (strBuffer.length() > 0) {
                strBuffer.deleteCharAt(strBuffer.length() - 1);
            }
            String info = strBuffer.toString();

            // Opening the output stream starts the connection; writeBytes writes one byte per
            // char, which matches the ASCII that URLEncoder produces for the values.
            DataOutputStream out = new DataOutputStream(httpsURLConnection.getOutputStream());
            out.writeBytes(info);
            out.flush();
            out.close(); // flush and close

            // getResponseCode sends the request and blocks for the reply, bounded by
            // CONNECT_TIMEOUT and READ_TIMEOUT.
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ZLLog.getInstance().d(
                        TAG + "HttpsUrlConnectPostAsync" + " url=" + urlObj + " getResponseCode:"
                                + HttpURLConnection.HTTP_OK);
                StringBuffer strBuff = new StringBuffer("");
                // getResponse fills strBuff from the body stream, and the call counts as a success
                // only when it returns true.
                boolean result = getResponse(httpsURLConnection.getInputStream(), strBuff);
                if (result) {
                    stateCode = "";
                    resultStr = strBuff.toString();
                } else {
                    httpsURLConnection.disconnect();
                    stateCode = "info_msg_network_exception";
                }
            } else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                ZLLog.getInstance().d(
                        TAG + "HttpsUrlConnectPostAsync" + " url=" + urlObj + " getResponseCode:"
                                + httpsURLConnection.getResponseCode());
                httpsURLConnection.disconnect();
                stateCode = "info_msg_network_timeout";
            } else {
                ZLLog.getInstance().d(
                        TAG + "HttpsUrlConnectPostAsync" + " url=" + urlObj + " getResponseCode:"
                                + httpsURLConnection.getResponseCode());
                httpsURLConnection.disconnect();
                stateCode = "info_msg_network_exception";
            }
        } catch (Exception e) {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
                // it has no response for onPostExecute to read
                httpsURLConnection = null;
            }
            ZLLog.getInstance().d(
                    TAG + "HttpsUrlConnectPostAsync" + "Exception" + " url=" + url + ",params="
                            + params);
            stateCode = "info_msg_network_timeout";
            resultStr = "";
        } finally {
            try {
                JSONObject connectState = new JSONObject();
                connectState.put("url", url);
                // Both failure strings map to state "1", and the empty stateCode of a successful
                // read maps to "0". If getCommonLinstener returns null, no state is put, and the
                // onResponse call then throws, which the inner catch only logs.
                if (stateCode == "info_msg_network_exception"
                        || stateCode == "info_msg_network_timeout") {
                    if (FennoLorSDK.getCommonLinstener() != null) connectState.put("state", "1");
                } else {
                    if (FennoLorSDK.getCommonLinstener() != null) connectState.put("state", "0");
                }

                FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, connectState.toString());
            } catch (Exception e) {
                ZLLog.getInstance().d("send http connect state eeror! " + e.getMessage());
            }
        }

        return null;
    }

}
