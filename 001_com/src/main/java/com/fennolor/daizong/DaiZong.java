package com.fennolor.daizong;

import com.fennolor.log.ZLLog;

/**
 * Device reports (activation, steps, the ad device id) written to the SDK's log with the device
 * ids they belong to.
 */
public class DaiZong {
    private static volatile String sDeviceId = "";
    private static volatile String sCacheDeviceId = "";

    /** The device id changed: later reports carry the new one. */
    public static void reSetDeviceId(String deviceId, String cacheDeviceId) {
        sDeviceId = deviceId == null ? "" : deviceId;
        sCacheDeviceId = cacheDeviceId == null ? "" : cacheDeviceId;
        ZLLog.getInstance().important("30000001", "{deviceId=" + sDeviceId + ",cacheDeviceId=" + sCacheDeviceId + "}");
    }

    /** activeType: "1" first activation, "2" activation again after a device id change. */
    public static void dzLogDeviceActive(String activeType, String ext1, String ext2) {
        ZLLog.getInstance().important("30000002", "{type=" + activeType + ",deviceId=" + sDeviceId
                + ",cacheDeviceId=" + sCacheDeviceId + ",ext1=" + ext1 + ",ext2=" + ext2 + "}");
    }

    public static void dzLogStepLogReport(String step, String ext1, String ext2) {
        ZLLog.getInstance().important("30000003", "{step=" + step + ",deviceId=" + sDeviceId
                + ",ext1=" + ext1 + ",ext2=" + ext2 + "}");
    }

    public static void dzLogAdDeviceId(String adDeviceId, String ext) {
        ZLLog.getInstance().important("30000004", "{adDeviceId=" + adDeviceId + ",deviceId=" + sDeviceId
                + ",ext=" + ext + "}");
    }
}
