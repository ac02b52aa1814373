/*
 * Implements the coordinator DAO on a RoomDatabase. The constructor prepares one insertion adapter
 * and one reusable statement for each update. Each write method binds its arguments, runs inside a
 * transaction and returns either the new row id or the count of changed rows. Every update and the
 * read use only the row with id 1, so they change 0 rows or return null until insert has stored
 * that row. get maps that row back into a DownloadCoordinatorInfo.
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

import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadCoordinatorInfoDAO_Impl implements DownloadCoordinatorInfoDAO {
  private final RoomDatabase __db;

  // Holds the INSERT OR ABORT statement and its bind logic. A constraint conflict throws instead
  // of replacing the stored row.
  private final EntityInsertionAdapter<DownloadCoordinatorInfo> __insertionAdapterOfDownloadCoordinatorInfo;

  // Each shared statement is compiled once and reused across calls. acquire hands it out and
  // release returns it, so every update method pairs the two.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadTotalLength;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedTotalLength;

  private final SharedSQLiteStatement __preparedStmtOfCancelDownload;

  private final SharedSQLiteStatement __preparedStmtOfResetTotalLength;

  public DownloadCoordinatorInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadCoordinatorInfo = new EntityInsertionAdapter<DownloadCoordinatorInfo>(__db) {
      @Override
      public String createQuery() {
        // The five placeholders are filled in this exact column order by bind below, so adding a
        // column means changing both places.
        return "INSERT OR ABORT INTO `download_coordinator_info` (`id`,`status`,`clean_downloading_file`,`download_total_length`,`downloaded_total_length`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadCoordinatorInfo value) {
        // The id is bound exactly as given, so the stored row only matches the other queries when
        // the caller set it to 1.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.status);
        final int _tmp;
        // The flag is stored as 1 for true and 0 for false; get reads any non-zero value back as
        // true.
        _tmp = value.cleanDownloadingFile ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.downloadTotalLength);
        stmt.bindLong(5, value.downloadedTotalLength);
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET status=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET download_total_length=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET downloaded_total_length=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfCancelDownload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET status=?, download_total_length=0, downloaded_total_length=0 WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfResetTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET download_total_length=0, downloaded_total_length=0 WHERE id=1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DownloadCoordinatorInfo downloadCoordinatorInfo) {
    // This is Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the transaction back.
      final long _result = __insertionAdapterOfDownloadCoordinatorInfo.insertAndReturnId(downloadCoordinatorInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateStatus(final int status) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction begins. The statement is released in finally,
    // so the next call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    __db.beginTransaction();
    try {
      // The result is the number of changed rows: 1 when the row with id 1 exists, 0 before insert
      // has created it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public int updateDownloadTotalLength(final long totalLength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadTotalLength.acquire();
    int _argIndex = 1;
    // This follows the same acquire, bind, transaction and release steps as updateStatus; only the
    // column written differs.
    _stmt.bindLong(_argIndex, totalLength);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadTotalLength.release(_stmt);
    }
  }

  @Override
  public int updateDownloadedTotalLength(final long bytes) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedTotalLength.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bytes);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadedTotalLength.release(_stmt);
    }
  }

  @Override
  public int cancelDownload(final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCancelDownload.acquire();
    int _argIndex = 1;
    // A single statement writes the new status and zeroes both counters inside one transaction, so
    // no reader sees the new status with the old lengths.
    _stmt.bindLong(_argIndex, status);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCancelDownload.release(_stmt);
    }
  }

  @Override
  public int resetTotalLength() {
    __db.assertNotSuspendingTransaction();
    // No argument is bound, because the query zeroes both lengths with constants.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetTotalLength.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetTotalLength.release(_stmt);
    }
  }

  @Override
  public DownloadCoordinatorInfo get() {
    final String _sql = "SELECT * FROM download_coordinator_info WHERE id=1";
    // Zero arguments are bound because the query hard-codes id 1. The pooled query is released in
    // finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name. A missing column throws rather than reading the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCleanDownloadingFile = CursorUtil.getColumnIndexOrThrow(_cursor, "clean_downloading_file");
      final int _cursorIndexOfDownloadTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "download_total_length");
      final int _cursorIndexOfDownloadedTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_total_length");
      final DownloadCoordinatorInfo _result;
      // Only the first row is read. With no matching row, for example before insert, get returns
      // null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new DownloadCoordinatorInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final boolean _tmpCleanDownloadingFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCleanDownloadingFile);
        // Any non-zero value counts as true, which matches the 1 or 0 written by the insertion
        // adapter.
        _tmpCleanDownloadingFile = _tmp != 0;
        _result.cleanDownloadingFile = _tmpCleanDownloadingFile;
        final long _tmpDownloadTotalLength;
        _tmpDownloadTotalLength = _cursor.getLong(_cursorIndexOfDownloadTotalLength);
        _result.downloadTotalLength = _tmpDownloadTotalLength;
        final long _tmpDownloadedTotalLength;
        _tmpDownloadedTotalLength = _cursor.getLong(_cursorIndexOfDownloadedTotalLength);
        _result.downloadedTotalLength = _tmpDownloadedTotalLength;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every mapped field is an int, long or boolean, none of which needs a
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
