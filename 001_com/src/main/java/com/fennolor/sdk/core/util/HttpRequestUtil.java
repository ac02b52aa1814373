/*
 * Performs a blocking HTTP GET and returns the response body as text, or an empty string when the
 * status is not 200 or an I/O error occurs. sendGetRequest opens the connection, sets timeouts and
 * hands the buffered stream to readStream, which turns it into line-terminated text; the
 * connection is disconnected in every outcome.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtil {
    public static final String TAG=HttpRequestUtil.class.getSimpleName();
    public static String sendGetRequest(String url){
        String result="";
        HttpURLConnection conn=null;
        try {
            URL mUrl=new URL(url);
            conn= (HttpURLConnection) mUrl.openConnection();
            // Waits at most 5 s to connect and 15 s between reads; a timeout surfaces as an
            // IOException and yields the empty result.
            conn.setConnectTimeout(5*1000);
            conn.setReadTimeout(15*1000);
            conn.setRequestMethod("GET");
            BufferedInputStream bis=new BufferedInputStream(conn.getInputStream());
            int code=conn.getResponseCode();
            if(code==HttpURLConnection.HTTP_OK){
                result=readStream(bis);
            }else{
                Log.w(TAG,"sendGetRequest response code: "+code);
            }
            Log.d(TAG,"Response: "+result+" totalSize: "+conn.getContentLength()+" currentSize: "+result.getBytes().length);
        } catch (IOException e) {
            Log.w(TAG, "sendGetRequest exists exception", e);
        } finally {
            // Also closes the response stream and frees the socket.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
    private static  String readStream(InputStream is) throws IOException {
        BufferedReader br=new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder sb=new StringBuilder();
        while((line=br.readLine())!=null){
            // Each line, including the last, ends with '\n', so a body "a\r\nb" becomes "a\nb\n".
            sb.append(line).append('\n');
        }
        br.close();
        return sb.toString();
    }

}
