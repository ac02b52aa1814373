/*
 * Holds the text keys under which configuration values are looked up. The part before the
 * underscore names the component each key belongs to. The fields are static, so callers read them
 * straight from the class without making an instance.
 */
package com.fennolor.unisdk.configs;

/**
 * Fennolor parameter keywords
 */
public class FennolorParametersKey {
    /**
     * Keys with the "Archosaur_" prefix cover the app id and key, a debug switch, a user protocol
     * address, log print, upload, save and level options, two server addresses and an Android
     * flag.
     */
    public static String CONFIG_KEY_ARCHOSAUR_APPID = "Archosaur_appId";
    public static String CONFIG_KEY_ARCHOSAUR_APPKEY = "Archosaur_appKey";
    public static String CONFIG_KEY_ARCHOSAUR_DEBUG = "Archosaur_debugMode";
    public static String CONFIG_KEY_ARCHOSAUR_USER_PROTOCOL_URL = "Archosaur_userProtocolUrl";
    public static String CONFIG_KEY_ARCHOSAUR_LOG_PRINT = "Archosaur_logPrint";
    public static String CONFIG_KEY_ARCHOSAUR_LOG_UPLOAD = "Archosaur_logUpload";
    public static String CONFIG_KEY_ARCHOSAUR_LOG_SAVE = "Archosaur_logSave";
    public static String CONFIG_KEY_ARCHOSAUR_LOG_LEVEL = "Archosaur_logLevel";
    public static String CONFIG_KEY_ARCHOSAUR_SERVER_URL = "Archosaur_serverUrl";
    public static String CONFIG_KEY_ARCHOSAUR_SERVER_BACK_URL = "Archosaur_serverBackUrl";
    public static String CONFIG_KEY_ARCHOSAUR_IS_ANDROID = "Archosaur_isAndroid";



    /**
     * CrashSight keys carry only an app id and a debug mode.
     */
    public static String CONFIG_KEY_CRASHSIGHT_APPID = "CrashSight_appId";
    public static String CONFIG_KEY_CRASHSIGHT_DEBUG_MODE = "CrashSight_debugMode";

    /**
     * UserCentrics keys name an analytics template id and a rule set id.
     */
    public static String CONFIG_KEY_USERCENTRICS_GOOGLE_ANALYTICS_TEMPLATEID = "UserCentrics_googleAnalyticsTemplateId";
    public static String CONFIG_KEY_USERCENTRICS_RULE_SETID = "UserCentrics_ruleSetId";
}
