package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts sent with the SDK's requests, and the device id: kept in the app's data
 * (the cache id) and in a file in the gallery (ZLOperateImageUtils), which outlives a reinstall.
 */
public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "device_uuid";
    private static DeviceUtil sInstance;
    private String mDeviceId = "";

    public static synchronized DeviceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceUtil();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- 设备ID

    /**
     * The device id: the gallery's when there is one, else the cached one, else a new one; it is
     * then kept in both places. A gallery id that differs from the cached one is reported to the
     * game (CHANGE_DEVICEID_NOTICE).
     */
    public synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        Activity context = FennoLorSDK.getCurContext();
        if (context == null) {
            return "";
        }
        String cacheId = getCacheDeviceId();
        String pictureId = ZLOperateImageUtils.getInstance().getDeviceIdFromPictures(context);
        String deviceId;
        if (!TextUtils.isEmpty(pictureId)) {
            deviceId = pictureId;
            if (!TextUtils.isEmpty(cacheId) && !cacheId.equals(pictureId)) {
                FennoLorSDK.changedSavedDeveiceId(pictureId, cacheId);
            }
        } else {
            deviceId = TextUtils.isEmpty(cacheId) ? UUID.randomUUID().toString().replace("-", "") : cacheId;
            ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(context, deviceId);
        }
        if (!deviceId.equals(cacheId)) {
            preferences(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        mDeviceId = deviceId;
        return deviceId;
    }

    /**
     * The id kept in the app's data, "" when there is none.
     */
    public String getCacheDeviceId() {
        Activity context = FennoLorSDK.getCurContext();
        if (context == null) {
            return "";
        }
        return preferences(context).getString(KEY_DEVICE_ID, "");
    }

    /**
     * Answers with state "0" and the device id, or state "1" and the cached id when none can be
     * had.
     */
    public void getDeviceId(Activity activity, ZLGetDeviceIdCallBack callBack) {
        HashMap<String, String> result = new HashMap<String, String>();
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            result.put("state", "1");
            result.put("msg", "getDeviceId error!");
            result.put("deviceId", getCacheDeviceId());
        } else {
            result.put("state", "0");
            result.put("msg", "getDeviceId success!");
            result.put("deviceId", deviceId);
        }
        if (callBack != null) {
            callBack.onGetDeviceIdCallBack(result);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE);
    }

    /**
     * Encodes text with a key (XOR with the key's bytes, then Base64); decode with the same key
     * gives it back.
     */
    public static String encode(String text, String key) {
        if (text == null) return "";
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The text that encode wrote with this key, or null when the input is not such an encoding.
     */
    public static String decode(String encoded, String key) {
        if (encoded == null) return null;
        try {
            byte[] data = Base64.decode(encoded.trim(), Base64.NO_WRAP);
            return new String(xor(data, key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = (key == null || key.isEmpty() ? "fennolor" : key).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    // ---------------------------------------------------------------- 设备信息

    public static String getCurLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            ZLLog.getInstance().d("isNetworkAvailable error " + e.getMessage());
            return false;
        }
    }

    /**
     * "wifi", "mobile", another connection's type name in lower case, or "none".
     */
    public static String getNetworkAccess(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getApplicationVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return StringUtil.formatString(info.versionName);
        } catch (Exception e) {
            Log.e("", "", e);
            return "";
        }
    }

    /**
     * Total memory in MB.
     */
    public static String getSystemMemory(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return String.valueOf(info.totalMem / (1024 * 1024));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "pad" on a large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        if (context == null) return "phone";
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceModel() {
        return StringUtil.formatString(Build.MODEL);
    }

    public static String getAndroidSysVersion() {
        return StringUtil.formatString(Build.VERSION.RELEASE);
    }
}
