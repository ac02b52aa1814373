package com.fennolor.photoutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image's Uri into a file path that BitmapFactory.decodeFile can open.
 */
public class ImageFilePath {
    private static final String TAG = "ImageFilePath";

    /**
     * A file Uri gives its path; a content Uri gives the provider's readable _data path, else a copy of its content in
     * the cache dir. Returns null when the Uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String data = queryColumn(resolver, uri, MediaStore.Images.Media.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        String name = queryColumn(resolver, uri, OpenableColumns.DISPLAY_NAME);
        File copy = new File(context.getCacheDir(), "zl_image/" + (name != null ? new File(name).getName() : "image"));
        copy.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getPath failed: " + uri, e);
            return null;
        }
    }

    private static String queryColumn(ContentResolver resolver, Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            Log.w(TAG, "query " + column + " failed: " + e);
        }
        return null;
    }
}
