package com.fennolor.sdk.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtil {

    /**
     * The top-level fields of a JSON object as strings (nested objects and arrays as their JSON
     * text). Never null: text that is not a JSON object gives an empty map.
     */
    public static Map<String, String> getStringMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                map.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return map;
    }

    /**
     * A map of strings as a JSON object; null when it can't be written.
     */
    public static String toJsonString(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            return object.toString();
        } catch (Exception e) {
            Log.e("", "", e);
            return null;
        }
    }
}
