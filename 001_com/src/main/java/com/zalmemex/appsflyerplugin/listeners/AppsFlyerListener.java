/*
 * Declares a single callback that receives each result as a string-keyed HashMap.
 */
package com.zalmemex.appsflyerplugin.listeners;

import java.util.HashMap;

/**
 * AppsFlyerManager 的结果回调：深度链接、事件上报、邀请链接的结果。
 */
public interface AppsFlyerListener {
    void onListener(HashMap<String, String> result);
}
