/*
 * Supplies open-helper callbacks that keep a reference to a SQLiteCopyOpenHelper and do nothing on
 * create or upgrade; on open, the version passed to the constructor is written to the database
 * when it is below 1.
 */
package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

class SQLiteCopyOpenHelperCallback extends SupportSQLiteOpenHelper.Callback {
    final SQLiteCopyOpenHelper helper;

    SQLiteCopyOpenHelperCallback(SQLiteCopyOpenHelper helper, int version) {
        super(version);
        this.helper = helper;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // The version field is inherited from Callback and holds the value given to
        // super(version).
        int version = this.version;
        // Only a version below 1 is written back to the database
        if (version < 1) {
            db.setVersion(version);
        }
    }
}
