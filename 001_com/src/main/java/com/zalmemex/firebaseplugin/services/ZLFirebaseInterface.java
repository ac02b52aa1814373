/*
 * Groups the two callback types that ZLFirebase calls: a new token and a message map.
 */
package com.zalmemex.firebaseplugin.services;

import java.util.Map;

/**
 * ZLFirebase（推送服务）交给游戏的两个回调。
 */
public interface ZLFirebaseInterface {

    interface TokenRefresh {
        void onTokenRefresh(String token);
    }

    interface Notification {
        void onNotification(Map<String, String> params);
    }
}
