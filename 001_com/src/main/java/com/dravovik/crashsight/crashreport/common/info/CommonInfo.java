package com.dravovik.crashsight.crashreport.common.info;

import android.os.Build;

/**
 * Facts about the device that crash reports carry.
 */
public final class CommonInfo {
    private static final CommonInfo instance = new CommonInfo();

    public static CommonInfo getInstance() {
        return instance;
    }

    /**
     * The device's preferred ABI, such as "arm64-v8a" or "armeabi-v7a".
     */
    public String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }
}
