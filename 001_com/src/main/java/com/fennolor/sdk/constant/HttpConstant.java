package com.fennolor.sdk.constant;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The SDK server settings given at init: app id and key, the server URLs with their host names
 * (index 0 the main server, 1 the backup), and which of them is in use.
 */
public class HttpConstant {
    // Tencent HttpDNS 开关：打开时使用系统的SSL工厂，并在初始化时预解析服务器域名
    public static boolean useDns = false;

    private static String zlAppId = "";
    private static String appKey = "";
    private static ArrayList<String> svrUrls = new ArrayList<String>();
    private static ArrayList<String> svrHosts = new ArrayList<String>();
    private static int svrIndex = 0;
    private static boolean isAndroid = true;
    private static String agreementUrl = "";

    /**
     * params holds "zl_appId" and "app_key". Starts again on the main server.
     */
    public static void init(Hashtable<String, String> params, ArrayList<String> urls, ArrayList<String> hosts) {
        zlAppId = params.get("zl_appId");
        appKey = params.get("app_key");
        svrUrls = new ArrayList<String>(urls);
        svrHosts = hosts == null ? new ArrayList<String>() : new ArrayList<String>(hosts);
        svrIndex = 0;
    }

    public static String getZlAppId() {
        return zlAppId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getZlSvrIndex() {
        return svrIndex;
    }

    /**
     * Switches to the server at index; an index with no URL is refused.
     */
    public static boolean setZlSvrIndex(int index) {
        if (index < 0 || index >= svrUrls.size()) {
            return false;
        }
        svrIndex = index;
        return true;
    }

    public static String getZlSvrUrl() {
        return svrIndex < svrUrls.size() ? svrUrls.get(svrIndex) : "";
    }

    public static String getZlSvrHost() {
        return svrIndex < svrHosts.size() ? svrHosts.get(svrIndex) : "";
    }

    /**
     * Only the configured server hosts pass.
     */
    public static boolean checkHost(String host) {
        return host != null && svrHosts.contains(host);
    }

    public static void setIsAndroid(boolean android) {
        isAndroid = android;
    }

    public static boolean getIsAndroid() {
        return isAndroid;
    }

    public static void setAgreementUrl(String url) {
        agreementUrl = url == null ? "" : url;
    }

    public static String getAgreementUrl() {
        return agreementUrl;
    }
}
