/*
 * Plays the media store in the tests. insert records the ContentValues and returns the given Uri
 * with the row's 1-based number appended. openFile and delete work on a cache file named after
 * that Uri's id.
 */
package com.fennolor.ZLUtility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store in the tests: each inserted row keeps its values and a file that its Uri opens.
 */
public class DeviceMediaProvider extends ContentProvider {

    /**
     * Package-visible so tests can read what was inserted. Row n has id n.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * insert creates no file. A write mode in openFile creates it, and a read before any write
     * fails.
     */
    File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // Taking the size after add makes the first insert id 1, which the image test rebuilds
        // with withAppendedId(..., 1).
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        } catch (Exception e) {
            // Wraps the checked exception that ParcelFileDescriptor.open throws, which this
            // override cannot declare.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the file is removed. The row stays in rows.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
