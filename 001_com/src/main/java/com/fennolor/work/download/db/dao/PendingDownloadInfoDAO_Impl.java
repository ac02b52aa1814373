/*
 * Stores and reads rows of the pending_download_info table through the RoomDatabase passed to the
 * constructor. The constructor builds one insertion adapter and three reusable statements that the
 * write methods share. Each write checks that it is not inside a suspending transaction, binds its
 * arguments, runs in its own transaction and releases its statement afterwards. Each read acquires
 * a pooled query, walks a cursor, copies columns into PendingDownloadInfo objects, and closes the
 * cursor and releases the query in finally. Single-row reads return null when nothing matches, and
 * list reads return an empty list.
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

import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PendingDownloadInfoDAO on one RoomDatabase; every field is final and set once in the
 * constructor, and every method goes through that same database.
 */
@SuppressWarnings("unchecked")
public final class PendingDownloadInfoDAO_Impl implements PendingDownloadInfoDAO {
  private final RoomDatabase __db;

  /**
   * Turns a PendingDownloadInfo into the bound parameters of the INSERT built below and returns
   * the new row's id.
   */
  private final EntityInsertionAdapter<PendingDownloadInfo> __insertionAdapterOfPendingDownloadInfo;

  /**
   * Holder for the delete-by-id statement; acquire hands out a statement and release returns it so
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Holder for the statement that empties the whole table, shared by every deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holder for the statement that changes only downloading_id on one row, keyed by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadingId;

  public PendingDownloadInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingDownloadInfo = new EntityInsertionAdapter<PendingDownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than the literal 0; any other id is stored
        // as given, and OR ABORT makes a conflicting row fail the insert instead of replacing the
        // existing one.
        return "INSERT OR ABORT INTO `pending_download_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`downloading_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingDownloadInfo value) {
        // Bind positions 1 to 7 must follow the column list above in order; the two string fields
        // may be null and get bindNull, while the numeric fields are always bound as numbers.
        stmt.bindLong(1, value.id);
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
        stmt.bindLong(6, value.downloadingId);
        stmt.bindLong(7, value.length);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_download_info WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_download_info";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadingId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pending_download_info SET downloading_id=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PendingDownloadInfo downloadInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped, so endTransaction in finally rolls
      // the transaction back and nothing is kept.
      long _result = __insertionAdapterOfPendingDownloadInfo.insertAndReturnId(downloadInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts; position 1 is the
    // single id placeholder.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, so a caller gets 0 when no row has
      // this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement goes back to its holder for reuse
      // whether the delete succeeded or threw.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed, for example 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM pending_download_info";
    // The second argument is the number of bind parameters, zero here because the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields one row even on an empty table, with the value 0, so the else branch is
      // only a fallback.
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
  public PendingDownloadInfo getById(final int id) {
    final String _sql = "SELECT * FROM pending_download_info WHERE id = ?";
    // One placeholder, filled with the id at position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before any row is read; a missing column makes
      // getColumnIndexOrThrow throw instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final PendingDownloadInfo _result;
      // Only the first row is read; when the query finds no row the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new PendingDownloadInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        // String columns are checked for NULL before reading, while the numeric columns are read
        // directly with getInt.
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
        _result.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        // length is the only column read as a long; the other numeric fields are read as int.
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
  public PendingDownloadInfo getFirst() {
    // ORDER BY id LIMIT 1 picks the row with the smallest id, so with ids 3, 7 and 12 present this
    // returns the row with id 3.
    final String _sql = "SELECT * FROM pending_download_info ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final PendingDownloadInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new PendingDownloadInfo();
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
        _result.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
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
  public List<PendingDownloadInfo> get(final String url, final int urlCode, final String dir,
      final String dirCode) {
    // Placeholder order is url code, dir code, url, dir, which differs from the parameter order of
    // the method, so each value is bound by its position in this string.
    final String _sql = "SELECT * FROM pending_download_info WHERE download_url_code=? AND download_dir_code=? AND download_url=? AND download_dir=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Position 1 takes urlCode; dirCode arrives as a String and is bound as text at position 2
    // against download_dir_code.
    _statement.bindLong(_argIndex, urlCode);
    _argIndex = 2;
    if (dirCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dirCode);
    }
    _argIndex = 3;
    // A null argument binds NULL, and because a comparison with NULL is never true in SQL, a null
    // url, dir or dirCode makes the query return an empty list.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // The list is sized up front to the cursor's row count, so adding rows does not grow it.
      final List<PendingDownloadInfo> _result = new ArrayList<PendingDownloadInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and the loop
      // ends when it returns false.
      while(_cursor.moveToNext()) {
        final PendingDownloadInfo _item;
        _item = new PendingDownloadInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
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
        _item.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.length = _cursor.getLong(_cursorIndexOfLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PendingDownloadInfo> getAll() {
    // There is no ORDER BY, so callers must not rely on the order of the returned rows.
    final String _sql = "SELECT * FROM pending_download_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final List<PendingDownloadInfo> _result = new ArrayList<PendingDownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PendingDownloadInfo _item;
        _item = new PendingDownloadInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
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
        _item.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.length = _cursor.getLong(_cursorIndexOfLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateDownloadingId(final int id, final int downloadingId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadingId.acquire();
    int _argIndex = 1;
    // The SET placeholder comes first and the WHERE placeholder second, so updateDownloadingId(5,
    // 42) binds 42 at position 1 and 5 at position 2 and sets downloading_id to 42 on the row with
    // id 5.
    _stmt.bindLong(_argIndex, downloadingId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when no row has the given id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadingId.release(_stmt);
    }
  }

  /**
   * Returns an empty list because none of the columns here need type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
