package com.zalmemex.systemsharesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * content:// Uris for files the system share sends, through the share FileProvider
 * (xml/zl_system_share_file_paths).
 */
public class ZLSystemShareUtil {
    private static final String TAG = "ZLSystemShareUtil";

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".zlsystemshare.fileprovider";
    }

    /** null for a missing path, a file that does not exist, or one outside the provider's paths. */
    public static Uri getShareFileUri(Context context, String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            Log.w(TAG, "share file not found: " + path);
            return null;
        }
        try {
            return ZLSystemShareFileProvider.getUriForFile(context, getAuthority(context), new File(path));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "share file outside the provider's paths: " + path, e);
            return null;
        }
    }
}
