package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Receives the device id request's result: "state", "msg" and "deviceId".
 */
public interface ZLGetDeviceIdCallBack {
    void onGetDeviceIdCallBack(HashMap<String, String> result);
}
