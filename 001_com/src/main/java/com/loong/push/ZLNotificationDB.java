/*
 * Keeps scheduled local notifications in one SQLite table keyed by an integer id, with one row per
 * id. save writes with replace-on-conflict, so a repeated id overwrites its row. get and ids read
 * rows back, and delete removes one. row turns a cursor row into a string map under the KEY_
 * constants, which ZLNotificationReceiver reads when an alarm fires. Each method opens the
 * database through the helper, so onCreate runs on first use.
 */
package com.loong.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local notifications waiting for their alarm: id, title, content, trigger time (ms).
 */
class ZLNotificationDB extends SQLiteOpenHelper {
    /**
     * These KEY_ names are the map keys row produces and the extra names the receiver uses; they
     * differ from the column names id, title, content and trigger_time.
     */
    static final String KEY_ID = "notificationId";
    static final String KEY_TITLE = "title";
    static final String KEY_CONTENT = "content";
    static final String KEY_TIME = "triggerTime";

    ZLNotificationDB(Context context) {
        // The application context keeps the helper from holding an activity or receiver context;
        // version 1 is the schema built in onCreate.
        super(context.getApplicationContext(), "zl_notification.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER PRIMARY KEY, so each notification id has at most one row.
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY, title TEXT, content TEXT, trigger_time INTEGER)");
    }

    /**
     * Only called when the constructor's version rises above the stored one; at version 1 there is
     * nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the notification, or replaces the one with its id; false when it was new. */
    boolean save(int id, String title, String content, long triggerTime) {
        // Checked before writing, since afterwards the row always exists; true means this call
        // replaced an existing row.
        boolean existed = get(id) != null;
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("content", content);
        values.put("trigger_time", triggerTime);
        // CONFLICT_REPLACE drops any row with the same id and inserts the new values, so one call
        // both adds and updates.
        getWritableDatabase().insertWithOnConflict("notification", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return existed;
    }

    Map<String, String> get(int id) {
        try (Cursor cursor = getReadableDatabase().query("notification", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Null when no row has this id; try-with-resources closes the cursor on both paths.
            return cursor.moveToFirst() ? row(cursor) : null;
        }
    }

    List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        // Only the id column is selected, so getInt(0) reads it; with no ORDER BY the order is
        // SQLite's.
        try (Cursor cursor = getReadableDatabase().query("notification", new String[]{"id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    void delete(int id) {
        getWritableDatabase().delete("notification", "id = ?", new String[]{String.valueOf(id)});
    }

    private static Map<String, String> row(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        // Numbers come back as strings, e.g. id 7 becomes "7"; getColumnIndexOrThrow throws if a
        // column is missing.
        map.put(KEY_ID, String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("id"))));
        map.put(KEY_TITLE, cursor.getString(cursor.getColumnIndexOrThrow("title")));
        map.put(KEY_CONTENT, cursor.getString(cursor.getColumnIndexOrThrow("content")));
        map.put(KEY_TIME, String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("trigger_time"))));
        return map;
    }
}
