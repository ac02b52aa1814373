package com.zalmemex.firebaseplugin.listeners;

/**
 * functionCode 表示哪个接口的结果，result 是 JSON 字符串。
 */
public interface FirebaseRemoteListener {
    void onListener(int functionCode, String result);
}
