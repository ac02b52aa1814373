/*
 * Stores, updates and reads download records in the downloading_info table through the Room
 * library, mapping each row to and from a DownloadingInfo. The constructor gives the database one
 * insertion adapter and six reusable statements, which the write methods borrow and return. Each
 * write method follows the same order: acquire the statement, bind its arguments, begin a
 * transaction, execute, mark it successful, end the transaction, then release the statement. Each
 * read method builds a pooled query, maps the cursor by column name, and closes the cursor and
 * releases the query in a finally block.
 */
package com.fennolor.work.download.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every public method starts with assertNotSuspendingTransaction, so the database is checked
 * before any statement or query is run.
 */
@SuppressWarnings("unchecked")
public final class DownloadingInfoDAO_Impl implements DownloadingInfoDAO {
    /**
     * The single database that every adapter, statement and query in this class is bound to; it
     * also owns the transactions the write methods open and close.
     */
    private final RoomDatabase __db;

    /**
     * Writes one DownloadingInfo per call and returns its row id; built in the constructor against
     * the same database.
     */
    private final EntityInsertionAdapter<DownloadingInfo> __insertionAdapterOfDownloadingInfo;

    /**
     * A SharedSQLiteStatement holds one compiled statement that later calls reuse; acquire must be
     * paired with release, or the statement stays marked as in use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Rewrites both halves of the worker id of one row in a single statement, so the two columns
     * cannot be updated separately.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateWorkerId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdateContentLength;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedLength;

    /**
     * Only defines the SQL text and binding for each statement; nothing is written or read here,
     * and the SQL comes from each createQuery override.
     */
    public DownloadingInfoDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadingInfo = new EntityInsertionAdapter<DownloadingInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the insert with an exception instead
                // of replacing the row. nullif(?, 0) binds NULL when the id is 0, so the table's
                // own key rule applies; an id of 7 is stored as 7.
                return "INSERT OR ABORT INTO `downloading_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`content_length`,`downloaded_length`,`worker_id_least_sig_bits`,`worker_id_most_sig_bits`,`status`,`pending_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadingInfo value) {
                // Placeholder numbers follow the column order of the INSERT above, 1 for id
                // through 12 for length; adding or moving a column means renumbering every bind
                // after it.
                stmt.bindLong(1, value.id);
                // download_url and download_dir are the only columns bound with bindNull when
                // empty; every other field is a primitive, and bindLong widens the int ones.
                if (value.downloadURL == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.downloadURL);
                }
                stmt.bindLong(3, value.downloadURLCode);
                if (value.downloadDir == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.downloadDir);
                }
                stmt.bindLong(5, value.downloadDirCode);
                stmt.bindLong(6, value.contentLength);
                stmt.bindLong(7, value.downloadedLength);
                // The worker id is kept as two longs, with the least significant half in column 8
                // and the most significant half in column 9; updateWorkerId and the readers use
                // the same split.
                stmt.bindLong(8, value.workerIdLeastSigBits);
                stmt.bindLong(9, value.workerIdMostSigBits);
                stmt.bindLong(10, value.status);
                stmt.bindLong(11, value.pendingId);
                stmt.bindLong(12, value.length);
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM downloading_info WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM downloading_info";
                return _query;
            }
        };
        // Placeholder order is least bits, most bits, then id; updateWorkerId binds its arguments
        // in this order, not in its parameter order.
        this.__preparedStmtOfUpdateWorkerId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE downloading_info SET worker_id_least_sig_bits=?, worker_id_most_sig_bits=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE downloading_info SET status=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateContentLength = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE downloading_info SET content_length=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDownloadedLength = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE downloading_info SET downloaded_length=? WHERE id=?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because every mapped column is a primitive or a String, so no type
     * converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(final DownloadingInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfDownloadingInfo.insertAndReturnId(info);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Must run on every path: a transaction begun but not ended would leave the database
            // connection held.
            __db.endTransaction();
        }
    }

    @Override
    public int deleteById(final int id) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and is released after it ends,
        // both in the finally block, so it goes back for reuse even when execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the count of changed rows, which becomes the method's
            // result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public int updateWorkerId(final int id, final long workerIdLeastSigBits,
            final long workerIdMostSigBits) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkerId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, workerIdLeastSigBits);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, workerIdMostSigBits);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWorkerId.release(_stmt);
        }
    }

    @Override
    public int updateStatus(final int id, final int status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public int updateContentLength(final int id, final long contentLength) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContentLength.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, contentLength);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateContentLength.release(_stmt);
        }
    }

    @Override
    public int updateDownloadedLength(final int id, final long downloadedLength) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedLength.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, downloadedLength);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDownloadedLength.release(_stmt);
        }
    }

    @Override
    public List<DownloadingInfo> getAll() {
        final String _sql = "SELECT * FROM downloading_info";
        // The 0 passed to acquire is the number of bind arguments; the query object comes from a
        // shared pool and is returned by release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as returned rather than a copied one, and null means the query
        // has no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, because SELECT * does
            // not fix the order. getColumnIndexOrThrow throws if a column is missing, so a schema
            // change fails here rather than returning wrong fields.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
            final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
            final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
            final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
            final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
            final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
            final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            // The list is presized to the row count; an empty table gives an empty list, never
            // null.
            final List<DownloadingInfo> _result = new ArrayList<DownloadingInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadingInfo _item;
                _item = new DownloadingInfo();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // Only the two string columns are checked with isNull, matching the null binds in
                // the insert adapter; the remaining columns are read directly with getInt or
                // getLong.
                if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
                    _item.downloadURL = null;
                } else {
                    _item.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
                }
                _item.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
                if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
                    _item.downloadDir = null;
                } else {
                    _item.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
                }
                _item.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
                _item.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
                _item.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
                _item.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
                _item.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
                _item.length = _cursor.getLong(_cursorIndexOfLength);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen on every path, including
            // when column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DownloadingInfo getById(final int id) {
        final String _sql = "SELECT * FROM downloading_info WHERE id = ?";
        // Acquired with room for one argument, the id bound to placeholder 1 just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
            final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
            final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
            final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
            final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
            final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
            final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final DownloadingInfo _result;
            // moveToFirst is false for an empty result, which is the null case.
            if(_cursor.moveToFirst()) {
                _result = new DownloadingInfo();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
                    _result.downloadURL = null;
                } else {
                    _result.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
                }
                _result.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
                if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
                    _result.downloadDir = null;
                } else {
                    _result.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
                }
                _result.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
                _result.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
                _result.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
                _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
                _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
                _result.length = _cursor.getLong(_cursorIndexOfLength);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        final String _sql = "SELECT count(*) FROM downloading_info";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DownloadingInfo getFirst() {
        // ORDER BY id makes the choice of row deterministic, and LIMIT 1 keeps the cursor to a
        // single row.
        final String _sql = "SELECT * FROM downloading_info ORDER BY id LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
            final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
            final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
            final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
            final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
            final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
            final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
            final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final DownloadingInfo _result;
            if(_cursor.moveToFirst()) {
                _result = new DownloadingInfo();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
                    _result.downloadURL = null;
                } else {
                    _result.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
                }
                _result.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
                if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
                    _result.downloadDir = null;
                } else {
                    _result.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
                }
                _result.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
                _result.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
                _result.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
                _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
                _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
                _result.length = _cursor.getLong(_cursorIndexOfLength);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
