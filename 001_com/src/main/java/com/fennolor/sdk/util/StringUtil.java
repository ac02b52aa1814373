package com.fennolor.sdk.util;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /**
     * null 转为 ""
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Builds a table from key, value pairs in order; a null value is stored as "" (a Hashtable
     * takes no null). A trailing key without a value is dropped.
     */
    public static Hashtable<String, String> ofTable(String... keyValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null) {
                table.put(keyValues[i], formatString(keyValues[i + 1]));
            }
        }
        return table;
    }

    /**
     * True for a dotted IPv4 address or an IPv6 address (it holds a ':').
     */
    public static boolean isIP(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return IPV4.matcher(str).matches() || (str.contains(":") && str.matches("[0-9a-fA-F:.]+"));
    }
}
