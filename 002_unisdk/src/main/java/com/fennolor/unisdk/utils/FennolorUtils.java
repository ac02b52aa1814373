/*
 * Reads app resources by name at run time. Lookup failures are logged and turned into a fallback
 * value instead of an exception.
 */
package com.fennolor.unisdk.utils;

import android.content.Context;
import android.util.Log;

public class FennolorUtils {

    private static final String TAG = FennolorUtils.class.getSimpleName();

    /**
     * Only "string" and "integer" types are read, and an integer comes back as decimal text, so 5
     * becomes "5". Any other type returns "". A name that does not resolve gives id 0, the getter
     * throws, and "" is returned.
     */
    public static String getResourceValues(Context context, String valuesName, String valueType) {
        String returnValue = "";
        try {
            int resId = context.getResources().getIdentifier(valuesName, valueType, context.getPackageName());
            if (valueType.equals("string")) {
                returnValue = context.getResources().getString(resId);
            } else if(valueType.equals("integer")) {
                returnValue = String.valueOf(context.getResources().getInteger(resId));
            }
        } catch (Exception e) {
            Log.e(TAG, "getResourceValues Exception", e);
        }
        return returnValue;
    }

    /**
     * Returns def unchanged if the name does not resolve, so a null def comes back as null.
     */
    public static String getResStringByName(Context context, String name, String def) {
        String result = def;

        try {
            result = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Exception e) {
            Log.w(TAG, "getResStringByName exists exception", e);
        }

        return result;
    }
}
