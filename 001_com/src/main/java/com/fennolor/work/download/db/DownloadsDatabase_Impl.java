/*
 * Concrete Room database for the four download tables. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and validates the version-2 schema, then hands it to the
 * configured SQLite helper factory. On open, onOpen keeps the handle and starts the invalidation
 * tracker, which watches the same four tables named in createInvalidationTracker. Each DAO
 * accessor builds its DAO on first use and reuses it afterwards. clearAllTables empties every
 * table in one transaction, then checkpoints and compacts the file. The DDL in createAllTables and
 * the expected TableInfo in onValidateSchema describe one schema and must be changed together.
 */
package com.fennolor.work.download.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO_Impl;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO_Impl;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO_Impl;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadsDatabase_Impl extends DownloadsDatabase {
    // DAO caches that start null and are set at most once each. They are volatile so that the
    // unlocked first read in each accessor sees a DAO another thread fully built under the lock.
    private volatile PendingDownloadInfoDAO _pendingDownloadInfoDAO;

    private volatile DownloadingInfoDAO _downloadingInfoDAO;

    private volatile DownloadedInfoDAO _downloadedInfoDAO;

    private volatile DownloadCoordinatorInfoDAO _downloadCoordinatorInfoDAO;

    // Room calls this during initialisation. It builds the open callback, wraps it in a helper
    // configuration named after the builder's database name, and lets the configured factory
    // create the helper. A null name, as an in-memory builder passes, gives an in-memory database.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version. Opening an older file makes Room look for migrations in the
        // configuration, and if none covers the step and destructive fallback is allowed, Room
        // calls dropAllTables and then createAllTables. The two hash arguments are compared with
        // the hash stored in room_master_table on open, and Room refuses to open a file whose hash
        // matches neither.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Runs on a new file and after a destructive reset. Every statement uses IF NOT
            // EXISTS, so running it again leaves tables that already exist unchanged.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT ids are never reused after a delete, because SQLite keeps the
                // highest id in sqlite_sequence. Only the integer code columns and downloading_id
                // are indexed, not the TEXT url and dir columns, so a lookup has to filter by code
                // to use an index.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_download_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_downloading_id` ON `pending_download_info` (`downloading_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_url_code` ON `pending_download_info` (`download_url_code`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_dir_code` ON `pending_download_info` (`download_dir_code`)");
                // Repeats the url, dir and code columns of pending_download_info and adds content
                // and downloaded lengths, two worker id columns, status with default 1, and
                // pending_id, which is indexed for lookups by that value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `downloading_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `downloaded_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_pending_id` ON `downloading_info` (`pending_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_url_code` ON `downloading_info` (`download_url_code`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_dir_code` ON `downloading_info` (`download_dir_code`)");
                // Like downloading_info but without downloaded_length, and with a downloading_id
                // column, so each row holds both pending_id and downloading_id, each with its own
                // index.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_pending_id` ON `downloaded_info` (`pending_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_downloading_id` ON `downloaded_info` (`downloading_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_url_code` ON `downloaded_info` (`download_url_code`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_dir_code` ON `downloaded_info` (`download_dir_code`)");
                // Unlike the other three tables, id is a plain primary key without AUTOINCREMENT,
                // so SQLite keeps no sqlite_sequence high-water mark for it. status defaults to 1,
                // the code of DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.
                // clean_downloading_file holds a boolean as INTEGER with default true.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download_coordinator_info` (`id` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 1, `clean_downloading_file` INTEGER NOT NULL DEFAULT true, `download_total_length` INTEGER NOT NULL DEFAULT 0, `downloaded_total_length` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row with id 42 that holds the hash read by the
                // open check. INSERT OR REPLACE overwrites that row whenever the tables are
                // created again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '192950e8bcbd3aea4d9e8cbf09a3a01d')");
            }

            // Used by Room's destructive fallback. It drops only the four data tables and leaves
            // room_master_table for createAllTables to overwrite, then reports the destructive
            // migration to each registered callback. The null check covers a builder that
            // registered no callbacks.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `pending_download_info`");
                _db.execSQL("DROP TABLE IF EXISTS `downloading_info`");
                _db.execSQL("DROP TABLE IF EXISTS `downloaded_info`");
                _db.execSQL("DROP TABLE IF EXISTS `download_coordinator_info`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once a new file has its tables and forwards the event to each registered
            // callback in registration order.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Keeps the handle the base class uses, then initialises the invalidation tracker on
            // this connection, and only after that runs the user onOpen callbacks, so they already
            // see the tables tracked.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Before any migration step runs, DBUtil drops every trigger that Room's FTS sync
            // naming marks, so migrations can alter tables without those triggers firing.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // For each table in turn, pending, downloading, downloaded and then coordinator, this
            // builds the expected TableInfo, reads the actual one from the file and compares them.
            // Room refuses to open the database on a false result, so a migration that leaves any
            // column type, nullability, default or index different fails here.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, SQL type, NOT NULL flag, position in the primary key
                // (1 for id, 0 otherwise), default value text and origin. The default texts mirror
                // the DDL, for example "NULL" for download_url and "0" for download_url_code. The
                // map capacity 7 equals the number of columns.
                final HashMap<String, TableInfo.Column> _columnsPendingDownloadInfo = new HashMap<String, TableInfo.Column>(7);
                // id has no DEFAULT clause, so its expected default is Java null and not the text
                // "NULL".
                _columnsPendingDownloadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingDownloadInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys are declared, so SQLite does not check values in columns such as
                // downloading_id against any other table.
                final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
                // Index arguments are name, unique flag, columns and sort orders. The false flag
                // allows several rows with the same code, and each name must match its CREATE
                // INDEX statement exactly.
                final HashSet<TableInfo.Index> _indicesPendingDownloadInfo = new HashSet<TableInfo.Index>(3);
                _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
                _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
                _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
                final TableInfo _infoPendingDownloadInfo = new TableInfo("pending_download_info", _columnsPendingDownloadInfo, _foreignKeysPendingDownloadInfo, _indicesPendingDownloadInfo);
                // Reads the table as the file actually holds it. A table that is missing has no
                // columns and so never equals the expected description.
                final TableInfo _existingPendingDownloadInfo = TableInfo.read(_db, "pending_download_info");
                // Only the first table that differs is reported, and later tables are not checked
                // once one fails.
                if (!_infoPendingDownloadInfo.equals(_existingPendingDownloadInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_download_info(com.fennolor.work.download.db.entities.PendingDownloadInfo).\n"
                            + " Expected:\n" + _infoPendingDownloadInfo + "\n"
                            + " Found:\n" + _existingPendingDownloadInfo);
                }
                // Capacity 12 matches the twelve columns of downloading_info.
                final HashMap<String, TableInfo.Column> _columnsDownloadingInfo = new HashMap<String, TableInfo.Column>(12);
                _columnsDownloadingInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("downloaded_length", new TableInfo.Column("downloaded_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                // status is the only column here whose expected default is "1" rather than "0",
                // matching DEFAULT 1 in the DDL.
                _columnsDownloadingInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadingInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadingInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloadingInfo = new HashSet<TableInfo.Index>(3);
                _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
                _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
                _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
                final TableInfo _infoDownloadingInfo = new TableInfo("downloading_info", _columnsDownloadingInfo, _foreignKeysDownloadingInfo, _indicesDownloadingInfo);
                final TableInfo _existingDownloadingInfo = TableInfo.read(_db, "downloading_info");
                if (!_infoDownloadingInfo.equals(_existingDownloadingInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "downloading_info(com.fennolor.work.download.db.entities.DownloadingInfo).\n"
                            + " Expected:\n" + _infoDownloadingInfo + "\n"
                            + " Found:\n" + _existingDownloadingInfo);
                }
                // downloaded_info has twelve columns as well, but swaps downloaded_length for
                // downloading_id.
                final HashMap<String, TableInfo.Column> _columnsDownloadedInfo = new HashMap<String, TableInfo.Column>(12);
                _columnsDownloadedInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadedInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadedInfo = new HashSet<TableInfo.ForeignKey>(0);
                // Four indexes here against three on the other two tables: both pending_id and
                // downloading_id are indexed alongside the two code columns.
                final HashSet<TableInfo.Index> _indicesDownloadedInfo = new HashSet<TableInfo.Index>(4);
                _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
                _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
                _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
                _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
                final TableInfo _infoDownloadedInfo = new TableInfo("downloaded_info", _columnsDownloadedInfo, _foreignKeysDownloadedInfo, _indicesDownloadedInfo);
                final TableInfo _existingDownloadedInfo = TableInfo.read(_db, "downloaded_info");
                if (!_infoDownloadedInfo.equals(_existingDownloadedInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "downloaded_info(com.fennolor.work.download.db.entities.DownloadedInfo).\n"
                            + " Expected:\n" + _infoDownloadedInfo + "\n"
                            + " Found:\n" + _existingDownloadedInfo);
                }
                // id is still primary-key position 1 with no default. TableInfo does not record
                // AUTOINCREMENT, so the difference from the other tables' ids is not checked.
                final HashMap<String, TableInfo.Column> _columnsDownloadCoordinatorInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsDownloadCoordinatorInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadCoordinatorInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
                // The expected default is the literal text "true", which must stay the same text
                // as DEFAULT true in the DDL. Changing only one of them to 1 would make the texts
                // differ.
                _columnsDownloadCoordinatorInfo.put("clean_downloading_file", new TableInfo.Column("clean_downloading_file", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadCoordinatorInfo.put("download_total_length", new TableInfo.Column("download_total_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadCoordinatorInfo.put("downloaded_total_length", new TableInfo.Column("downloaded_total_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadCoordinatorInfo = new HashSet<TableInfo.ForeignKey>(0);
                // This table has no secondary indexes, so any lookup other than by id scans the
                // whole table.
                final HashSet<TableInfo.Index> _indicesDownloadCoordinatorInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloadCoordinatorInfo = new TableInfo("download_coordinator_info", _columnsDownloadCoordinatorInfo, _foreignKeysDownloadCoordinatorInfo, _indicesDownloadCoordinatorInfo);
                final TableInfo _existingDownloadCoordinatorInfo = TableInfo.read(_db, "download_coordinator_info");
                if (!_infoDownloadCoordinatorInfo.equals(_existingDownloadCoordinatorInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "download_coordinator_info(com.fennolor.work.download.db.entities.DownloadCoordinatorInfo).\n"
                            + " Expected:\n" + _infoDownloadCoordinatorInfo + "\n"
                            + " Found:\n" + _existingDownloadCoordinatorInfo);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "192950e8bcbd3aea4d9e8cbf09a3a01d", "9736d06ae62c68100bf1dcf001e4afbf");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder's configuration, so whoever built the database
        // chooses the SQLite implementation.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Registers the four data tables for change tracking, so observers of them are notified after
    // writes. There are no FTS shadow tables or views, hence the two empty maps. A table added to
    // createAllTables has to be listed here too before its changes are observed.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_download_info","downloading_info","downloaded_info","download_coordinator_info");
    }

    // Deletes the rows of all four tables inside one transaction, so either every table is emptied
    // or, if a DELETE throws, none is.
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // DELETE does not reset sqlite_sequence, so new rows in the three AUTOINCREMENT tables
            // keep counting up from their previous highest id.
            _db.execSQL("DELETE FROM `pending_download_info`");
            _db.execSQL("DELETE FROM `downloading_info`");
            _db.execSQL("DELETE FROM `downloaded_info`");
            _db.execSQL("DELETE FROM `download_coordinator_info`");
            super.setTransactionSuccessful();
        } finally {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise. The
            // checkpoint and VACUUM below still run after a failed delete, before the exception
            // propagates.
            super.endTransaction();
            // The FULL checkpoint copies write-ahead-log content into the main file so the VACUUM
            // that follows can shrink it. The cursor is closed at once because only the side
            // effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. When the caller already held an outer
            // transaction, inTransaction is still true here and compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Double-checked lazy creation. The unlocked read returns a cached DAO without taking a lock,
    // and otherwise the null check is repeated under the lock on this database, so two racing
    // threads still create only one DAO. The three accessors below follow the same pattern.
    @Override
    public PendingDownloadInfoDAO pendingDownloadInfoDao() {
        if (_pendingDownloadInfoDAO != null) {
            return _pendingDownloadInfoDAO;
        } else {
            synchronized(this) {
                if (_pendingDownloadInfoDAO == null) {
                    _pendingDownloadInfoDAO = new PendingDownloadInfoDAO_Impl((DownloadsDatabase) this);
                }
                return _pendingDownloadInfoDAO;
            }
        }
    }

    @Override
    public DownloadingInfoDAO downloadingInfoDao() {
        if (_downloadingInfoDAO != null) {
            return _downloadingInfoDAO;
        } else {
            synchronized(this) {
                if (_downloadingInfoDAO == null) {
                    _downloadingInfoDAO = new DownloadingInfoDAO_Impl((DownloadsDatabase) this);
                }
                return _downloadingInfoDAO;
            }
        }
    }

    @Override
    public DownloadedInfoDAO downloadedInfoDao() {
        if (_downloadedInfoDAO != null) {
            return _downloadedInfoDAO;
        } else {
            synchronized(this) {
                if (_downloadedInfoDAO == null) {
                    _downloadedInfoDAO = new DownloadedInfoDAO_Impl((DownloadsDatabase) this);
                }
                return _downloadedInfoDAO;
            }
        }
    }

    @Override
    public DownloadCoordinatorInfoDAO downloadCoordinatorInfoDao() {
        if (_downloadCoordinatorInfoDAO != null) {
            return _downloadCoordinatorInfoDAO;
        } else {
            synchronized(this) {
                if (_downloadCoordinatorInfoDAO == null) {
                    _downloadCoordinatorInfoDAO = new DownloadCoordinatorInfoDAO_Impl((DownloadsDatabase) this);
                }
                return _downloadCoordinatorInfoDAO;
            }
        }
    }

    // No automatic migrations are declared, so reaching version 2 depends on migrations given to
    // the builder or on destructive fallback.
    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    // Empty because no auto-migration needs a spec class. Room compares this set with the specs
    // given to the builder.
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // For each DAO interface, lists the converter classes its implementation reports it needs.
    // Room uses this map to match them against the converters supplied to the builder.
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(PendingDownloadInfoDAO.class, PendingDownloadInfoDAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(DownloadingInfoDAO.class, DownloadingInfoDAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(DownloadedInfoDAO.class, DownloadedInfoDAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(DownloadCoordinatorInfoDAO.class, DownloadCoordinatorInfoDAO_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
