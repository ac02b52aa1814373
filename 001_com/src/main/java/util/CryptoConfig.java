package util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cipher settings that RequestHelper encrypts secure values with, registered by
 * CentauriHttpClient.start().
 */
public final class CryptoConfig {

    public static final String KEY_TRANSFORMATION = "transformation";
    public static final String KEY_ALGORITHM = "algorithm";

    private static final Map<String, String> CONFIG = new ConcurrentHashMap<>();

    private CryptoConfig() {
    }

    /** Starts a fresh set of settings. The JDK ciphers used here need no context. */
    public static void init(Context context) {
        CONFIG.clear();
    }

    public static void register(String key, String value) {
        CONFIG.put(key, value);
    }

    public static String get(String key) {
        return CONFIG.get(key);
    }
}
