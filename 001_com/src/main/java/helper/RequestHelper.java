package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.CryptoConfig;

/**
 * What CentauriHttpClient keeps for its requests: cookies and extra headers, each by host and name
 * (RequestHeaderInterceptor sends them), session values for the life of the process, and secure
 * values. A secure value lives in the SharedPreferences file named by its store type, encrypted
 * with the cipher registered in CryptoConfig under a random key that initStore makes for the app.
 */
public class RequestHelper {

    private static final String KEY_SUFFIX = "/key";

    private final Map<String, Map<String, String>> cookies = new HashMap<>();
    private final Map<String, Map<String, String>> headers = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static Map<String, String> of(Map<String, Map<String, String>> byHost, String host) {
        Map<String, String> map = byHost.get(host);
        if (map == null) {
            map = new HashMap<>();
            byHost.put(host, map);
        }
        return map;
    }

    public synchronized void addCookie(String host, String key, String value) {
        of(cookies, host).put(key, value);
    }

    public synchronized String getCookie(String host, String key) {
        return of(cookies, host).get(key);
    }

    /** The Cookie header for host ("a=1; b=2"), empty when it has no cookies. */
    public synchronized String getCookieHeader(String host) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> cookie : of(cookies, host).entrySet()) {
            if (builder.length() > 0) builder.append("; ");
            builder.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    /** Header key with the value, for requests to host. */
    public synchronized void putHeader(String key, String host, String value) {
        of(headers, host).put(key, value);
    }

    public synchronized String getHeader(String key, String host) {
        return of(headers, host).get(key);
    }

    /** Removes the header only while it still holds value. */
    public synchronized void removeHeader(String key, String host, String value) {
        of(headers, host).remove(key, value);
    }

    public synchronized Map<String, String> getHeaders(String host) {
        return new HashMap<>(of(headers, host));
    }

    /** Session value of appKey in storeType, kept in memory. */
    public synchronized void initSession(Context context, String appKey, String value, String storeType) {
        sessions.put(appKey + "/" + storeType, value);
    }

    public synchronized String getSessionValue(String appKey, String storeType) {
        return sessions.get(appKey + "/" + storeType);
    }

    /** Makes the app's key in the store, once. The store is app data here, never assets. */
    public void initStore(Context context, String appKey, String storeType, String isAssets) {
        key(prefs(context, storeType), appKey);
    }

    public boolean checkStorage(Context context, String storeType, String appKey, String alias) {
        return prefs(context, storeType).contains(appKey + "/" + alias);
    }

    /** Stores value under alias, written in the background. */
    public void putSecure(Context context, String storeType, String appKey, String alias, String value) {
        SharedPreferences prefs = prefs(context, storeType);
        prefs.edit().putString(appKey + "/" + alias, encrypt(key(prefs, appKey), value)).apply();
    }

    /** Stores value under alias, written before it returns. */
    public void saveSecure(Context context, String storeType, String appKey, String alias, String value) {
        SharedPreferences prefs = prefs(context, storeType);
        prefs.edit().putString(appKey + "/" + alias, encrypt(key(prefs, appKey), value)).commit();
    }

    public void removeSecure(Context context, String storeType, String onHeader, String appKey, String alias) {
        prefs(context, storeType).edit().remove(appKey + "/" + alias).apply();
    }

    private static SharedPreferences prefs(Context context, String storeType) {
        return context.getSharedPreferences(storeType, Context.MODE_PRIVATE);
    }

    private synchronized byte[] key(SharedPreferences prefs, String appKey) {
        String key = prefs.getString(appKey + KEY_SUFFIX, null);
        if (TextUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(appKey + KEY_SUFFIX, key).commit();
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }

    private String encrypt(byte[] key, String value) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CryptoConfig.get(CryptoConfig.KEY_TRANSFORMATION));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CryptoConfig.get(CryptoConfig.KEY_ALGORITHM)), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            // the IV goes first, so the value can be decrypted with the app's key
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("secure value not encrypted", e);
        }
    }
}
