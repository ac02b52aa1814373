/*
 * Implements the downloaded_info DAO on a RoomDatabase. Writes go through an insertion adapter and
 * a shared delete statement, each inside a transaction that rolls back if the statement throws.
 * Reads acquire a pooled RoomSQLiteQuery, bind its arguments and map each cursor row, field by
 * field, into a new DownloadedInfo. getAll and get return an empty list, never null, when nothing
 * matches, while getById returns null; getCount reads the single count value. Every read closes
 * its cursor and releases its query in a finally block.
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

import com.fennolor.work.download.db.entities.DownloadedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadedInfoDAO_Impl implements DownloadedInfoDAO {
  private final RoomDatabase __db;

  // Holds the INSERT OR ABORT statement and the bind logic for all twelve columns. A constraint
  // conflict throws instead of overwriting the existing row.
  private final EntityInsertionAdapter<DownloadedInfo> __insertionAdapterOfDownloadedInfo;

  // The reusable DELETE statement. deleteById acquires it and must release it after each use, or
  // later calls cannot share it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public DownloadedInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadedInfo = new EntityInsertionAdapter<DownloadedInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than 0, so the row id that insert returns
        // comes from the database. A non-zero id is stored as given: id 0 is bound as NULL, while
        // id 7 is inserted as 7.
        return "INSERT OR ABORT INTO `downloaded_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`content_length`,`worker_id_least_sig_bits`,`worker_id_most_sig_bits`,`status`,`pending_id`,`downloading_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedInfo value) {
        // The id is bound as is; the special handling of 0 happens only in the nullif of the query
        // above.
        stmt.bindLong(1, value.id);
        // Strings are checked for null so that a null field is stored as SQL NULL; the int and
        // long columns are always bound as numbers.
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
        // The worker id is kept as two separate long columns, least and most significant bits, and
        // the read methods fill the same two fields back.
        stmt.bindLong(7, value.workerIdLeastSigBits);
        stmt.bindLong(8, value.workerIdMostSigBits);
        stmt.bindLong(9, value.status);
        stmt.bindLong(10, value.pendingId);
        stmt.bindLong(11, value.downloadingId);
        stmt.bindLong(12, value.length);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloaded_info WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DownloadedInfo downloadedInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfDownloadedInfo.insertAndReturnId(downloadedInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in finally, so it
    // is free for the next call even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows: 1 when the id existed, 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<DownloadedInfo> getAll() {
    final String _sql = "SELECT * FROM downloaded_info";
    // A pooled query with zero bound arguments; it is released only after its cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name before the loop, not per row. A missing column
      // throws rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // The list is sized from the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<DownloadedInfo> _result = new ArrayList<DownloadedInfo>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once and does
      // nothing on an empty cursor.
      while(_cursor.moveToNext()) {
        final DownloadedInfo _item;
        _item = new DownloadedInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpDownloadURL;
        // Text columns are checked with isNull, so SQL NULL maps to a null field.
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _tmpDownloadURL = null;
        } else {
          _tmpDownloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _item.downloadURL = _tmpDownloadURL;
        final int _tmpDownloadURLCode;
        _tmpDownloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        _item.downloadURLCode = _tmpDownloadURLCode;
        final String _tmpDownloadDir;
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _tmpDownloadDir = null;
        } else {
          _tmpDownloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _item.downloadDir = _tmpDownloadDir;
        final int _tmpDownloadDirCode;
        _tmpDownloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _item.downloadDirCode = _tmpDownloadDirCode;
        final long _tmpContentLength;
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _item.contentLength = _tmpContentLength;
        final long _tmpWorkerIdLeastSigBits;
        _tmpWorkerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _item.workerIdLeastSigBits = _tmpWorkerIdLeastSigBits;
        final long _tmpWorkerIdMostSigBits;
        _tmpWorkerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _item.workerIdMostSigBits = _tmpWorkerIdMostSigBits;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final int _tmpPendingId;
        _tmpPendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _item.pendingId = _tmpPendingId;
        final int _tmpDownloadingId;
        _tmpDownloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.downloadingId = _tmpDownloadingId;
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _item.length = _tmpLength;
        // Each row becomes a new object, so no two list entries share state.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    // count(*) without grouping always yields exactly one row, so the else branch returning 0 only
    // covers an unexpected empty cursor.
    final String _sql = "SELECT count(*) FROM downloaded_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is the only column this query returns.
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
  public List<DownloadedInfo> get(final String url, final int urlCode, final String dir,
      final String dirCode) {
    // The placeholders run urlCode, dirCode, url, dir, which is not the method's parameter order.
    // The bindings below follow the SQL, so reordering the query means reordering them too.
    final String _sql = "SELECT * FROM downloaded_info WHERE download_url_code=? AND download_dir_code=? AND download_url=? AND download_dir=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, urlCode);
    _argIndex = 2;
    // A null argument is bound as NULL. Because "column = NULL" is never true in SQL, a null url,
    // dir or dirCode makes the query match nothing and return an empty list.
    if (dirCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dirCode);
    }
    _argIndex = 3;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 4;
    if (dir == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dir);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Uses the same name-based column lookup and row mapping as getAll, applied only to the rows
      // that match all four conditions.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // When no row matches, an empty list is returned rather than null, so callers can test
      // isEmpty.
      final List<DownloadedInfo> _result = new ArrayList<DownloadedInfo>(_cursor.getCount());
      // Every matching row is mapped; the query is not limited, so duplicates of the same URL and
      // directory all come back.
      while(_cursor.moveToNext()) {
        final DownloadedInfo _item;
        _item = new DownloadedInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpDownloadURL;
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _tmpDownloadURL = null;
        } else {
          _tmpDownloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _item.downloadURL = _tmpDownloadURL;
        final int _tmpDownloadURLCode;
        _tmpDownloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        _item.downloadURLCode = _tmpDownloadURLCode;
        final String _tmpDownloadDir;
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _tmpDownloadDir = null;
        } else {
          _tmpDownloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _item.downloadDir = _tmpDownloadDir;
        final int _tmpDownloadDirCode;
        _tmpDownloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _item.downloadDirCode = _tmpDownloadDirCode;
        final long _tmpContentLength;
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _item.contentLength = _tmpContentLength;
        final long _tmpWorkerIdLeastSigBits;
        _tmpWorkerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _item.workerIdLeastSigBits = _tmpWorkerIdLeastSigBits;
        final long _tmpWorkerIdMostSigBits;
        _tmpWorkerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _item.workerIdMostSigBits = _tmpWorkerIdMostSigBits;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final int _tmpPendingId;
        _tmpPendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _item.pendingId = _tmpPendingId;
        final int _tmpDownloadingId;
        _tmpDownloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.downloadingId = _tmpDownloadingId;
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _item.length = _tmpLength;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadedInfo getById(final int id) {
    final String _sql = "SELECT * FROM downloaded_info WHERE id = ?";
    // A single placeholder, bound to the requested id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This mapping repeats the one in getAll and get. A new or renamed column must be changed in
      // all three read methods and in the insertion adapter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final DownloadedInfo _result;
      // Only the first row is mapped. With no row for this id the method returns null, so callers
      // must check before use.
      if(_cursor.moveToFirst()) {
        _result = new DownloadedInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpDownloadURL;
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _tmpDownloadURL = null;
        } else {
          _tmpDownloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _result.downloadURL = _tmpDownloadURL;
        final int _tmpDownloadURLCode;
        _tmpDownloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        _result.downloadURLCode = _tmpDownloadURLCode;
        final String _tmpDownloadDir;
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _tmpDownloadDir = null;
        } else {
          _tmpDownloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _result.downloadDir = _tmpDownloadDir;
        final int _tmpDownloadDirCode;
        _tmpDownloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _result.downloadDirCode = _tmpDownloadDirCode;
        final long _tmpContentLength;
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _result.contentLength = _tmpContentLength;
        final long _tmpWorkerIdLeastSigBits;
        _tmpWorkerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _result.workerIdLeastSigBits = _tmpWorkerIdLeastSigBits;
        final long _tmpWorkerIdMostSigBits;
        _tmpWorkerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _result.workerIdMostSigBits = _tmpWorkerIdMostSigBits;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final int _tmpPendingId;
        _tmpPendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _result.pendingId = _tmpPendingId;
        final int _tmpDownloadingId;
        _tmpDownloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _result.downloadingId = _tmpDownloadingId;
        final long _tmpLength;
        _tmpLength = _cursor.getLong(_cursorIndexOfLength);
        _result.length = _tmpLength;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every mapped field is an int, long or String, none of which needs a
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
