package com.fennolor.work.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;
import androidx.room.Room;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadCoordinatorInfoStatus;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;
import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;
import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;
import com.fennolor.work.download.db.entities.DownloadedInfo;
import com.fennolor.work.download.db.entities.DownloadingInfo;
import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

// 单例类
public class AzureDownloadsManager {
    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = "AzureDownloads";

    /**
     * Room database file name; initDataBaseHandlerIfNeed opens it lazily on first use and reopens
     * it the same way after close.
     */
    private static final String DOWNLOADS_DATABASE_NAME = "acoral_downloads.db";

    /**
     * Unique work name passed to enqueueUniqueWork with KEEP, so at most one unfinished request
     * exists under it; the repeated enqueues from init, addDownloadTask and resume do not stack
     * workers.
     */
    private static final String DOWNLOADER_WORK_NAME = "com.dream.miraibo.acoral_downloader_work";
    /**
     * Same string as the unique name, attached as a tag to each request so the work can also be
     * looked up or canceled by tag through WorkManager.
     */
    private static final String DOWNLOADER_WORK_TAG=  "com.dream.miraibo.acoral_downloader_work";

    /**
     * Must stay above instance: static fields initialize in textual order, and the instance's
     * executor fields pass threadFactory to newSingleThreadExecutor, which throws on a null
     * factory if instance were created first.
     */
    private static final AzureWorkDownloadThreadFactory threadFactory = new AzureWorkDownloadThreadFactory();
    /**
     * Created eagerly during class initialization, which the JVM runs once, so getInstance needs
     * no locking or null check.
     */
    private static final AzureDownloadsManager instance = new AzureDownloadsManager();

    /**
     * Every database transaction and cache refresh in this class runs on this one thread, so tasks
     * execute one at a time in submission order. Fields such as dbHandler, receiver and the
     * main-thread target are touched only from tasks on this thread, which is why they are plain
     * fields.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * A second single-thread executor handed out by getNotificationExecutor; work sent there runs
     * on its own thread and never waits behind queued database tasks.
     */
    private final Executor notificationExecutor = Executors.newSingleThreadExecutor(threadFactory);

    /**
     * Public flags and limits like this one are atomic so any thread can set or read them without
     * going through the executor.
     */
    public final AtomicBoolean foregroundInfoDisabled = new AtomicBoolean(false);

    /**
     * Set by initDataBaseHandlerIfNeed and reset to null by close; any database task queued after
     * close reopens it through getDatabaseHandler.
     */
    private DownloadsDatabase dbHandler = null;

    /**
     * Set when the connectivity receiver is registered and cleared when it is unregistered; init
     * skips registration and close skips unregistering based on whether it is null.
     */
    private NetworkReceiver receiver = null;
    /**
     * In-memory only: pauseDownload sets it and resumeDownload clears it, so a resume is ignored
     * unless a pause was requested earlier in this process. Volatile because both methods run on
     * the caller's thread, not on the executor.
     */
    private volatile boolean pauseDownloadFlag = false;

    /**
     * Mirror of the coordinator's total bytes of queued tasks, so getDownloadTotalLength and
     * progress reports skip a database read. It is set by addDownloadTask and
     * tryToGetNextDownloadInfo, zeroed by clearDownloadTask, and stays 0 after a restart until one
     * of those runs.
     */
    private final AtomicLong downloadTotalLengthCache = new AtomicLong(0L);
    /**
     * Bytes of finished files only, not of the file in progress: it is set from onDownloadDone and
     * tryToGetNextDownloadInfo, so the total percentage reported by onDownloadProgress moves in
     * whole-file steps.
     */
    private final AtomicLong downloadedTotalLengthCache = new AtomicLong(0L);
    /**
     * Downloading-row id of the last progress report that passed the throttle in
     * onDownloadProgress; a report carrying a different id always passes.
     */
    private final AtomicLong downloadProgressCacheId = new AtomicLong(0L);
    /**
     * Last reported percentage kept as raw double bits, because java.util.concurrent has no atomic
     * double; it is read back with Double.longBitsToDouble.
     */
    private final AtomicLong downloadProgressLongBits = new AtomicLong(Double.doubleToLongBits(0));
    /**
     * Wall-clock milliseconds of the last report that passed the throttle. clearDownloadTask
     * leaves it as is but resets the cached id to 0, so the stale time is not consulted for a
     * report with any non-zero id.
     */
    private final AtomicLong downloadProgressTimestamp = new AtomicLong(0L);

    /**
     * Used on API 28 and above, where Context.getMainExecutor exists; it is null before init and
     * after close, and then executeInMainUIThread reports failure.
     */
    private Executor mainExecutor = null;
    /**
     * Fallback below API 28: a Handler on the main looper. Since the API level is fixed on a
     * device, only one of these two fields is ever set there.
     */
    private Handler mainUIHandler = null;

    /**
     * Seeded when the receiver is registered and refreshed by onNetworkConnectivityActionReceive;
     * queryDownloadCoordinatorInfoStatus reads it, and only when no coordinator row exists.
     */
    private AtomicBoolean wifiConnected = new AtomicBoolean(false);

    // 默认不允许在没有wifi的情况下下载
    public final AtomicBoolean shouldDownloadWhenNoWifi = new AtomicBoolean(false);

    // 后台期望下载的总大小
    public final AtomicLong expectDownloadTotalLength = new AtomicLong(0L);
    // 下载限速: 默认是 4MB
    public final AtomicLong downloadLimitSpeed = new AtomicLong(4l * 1024l * 1024l);
    // 通知策略: 0 显示进度, 1 进度按 notifyTargetProgress 缩放, 其他不显示
    public final AtomicInteger notifyStrategy = new AtomicInteger(0);
    public final AtomicInteger notifyTargetProgress = new AtomicInteger(100);

    /**
     * Private so the eager static instance is the only one; callers go through getInstance.
     */
    private AzureDownloadsManager() {
    }

    /**
     * Releases the database, the connectivity receiver and the main-thread target, skipping each
     * one whose field is already null, so a second call does nothing. It is reached only through
     * the public close, which runs it on the executor. Afterwards database tasks reopen the
     * database lazily, but native callbacks are dropped with a warning until init binds the main
     * thread again.
     */
    private boolean close(Context ctx) {
        if (dbHandler != null) {
            dbHandler.close();
            dbHandler = null;
        }

        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException if this context did not register
            // the receiver, so close needs a context equivalent to the one given to init; the
            // public close logs that exception and reports false, with receiver left set and the
            // main-thread target still bound.
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }

        // Clears only the field that initUIThreadHandlerIfNeed sets for this API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                mainExecutor = null;
            }
        } else {
            if (mainUIHandler != null) {
                mainUIHandler = null;
            }
        }

        // True whenever no step threw; failures reach the public close only as exceptions.
        return true;
    }

    /**
     * Posts a native callback to the main thread. It returns true only when the runnable was
     * handed over, and false for a null runnable, when init has not bound the main thread or close
     * has cleared it, or when the hand-over threw. Callers only log the false case, so that
     * callback is lost.
     */
    private boolean executeInMainUIThread(Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                try {
                    // Executor.execute returns no status, so reaching the next line counts as
                    // success.
                    mainExecutor.execute(runnable);

                    return true;
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s", runnable), throwable);
                }
            }
        } else {
            if (mainUIHandler != null) {
                try {
                    // Handler.post returns false when the main looper is exiting, and that value
                    // is passed straight back.
                    return mainUIHandler.post(runnable);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.executeInMainUIThread@main executor execute runnable error|runnable=%s", runnable), throwable);
                }
            }
        }

        return false;
    }

    /**
     * Every database task starts here, so the first task after startup or after close opens the
     * database even if init has not run.
     */
    private DownloadsDatabase getDatabaseHandler(Context ctx) {
        initDataBaseHandlerIfNeed(ctx);

        return dbHandler;
    }

    /**
     * Returns the single coordinator row, inserting a default one when it is missing. Null comes
     * back only when that insert reports -1, which Room returns when no row was inserted.
     * clearDownloadTask and updatePauseStatus check for null and roll back in that case.
     */
    private DownloadCoordinatorInfo getDownloadCoordinatorInfo(DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        DownloadCoordinatorInfo downloadCoordinatorInfo = downloadCoordinatorInfoDAO.get();
        if (downloadCoordinatorInfo == null) {
            // 只会执行一次
            downloadCoordinatorInfo = new DownloadCoordinatorInfo();
            long id = downloadCoordinatorInfoDAO.insert(downloadCoordinatorInfo);
            if (id == -1L) {
                downloadCoordinatorInfo = null;
            }
        }

        return downloadCoordinatorInfo;
    }

    public static AzureDownloadsManager getInstance() {
        return instance;
    }

    /**
     * The receiver goes first so wifiConnected has a value, then the database and the main-thread
     * target are set up, and the unique worker is enqueued last. The boolean returned is that
     * enqueue's result; an exception from an earlier step reaches the public init, which reports
     * false.
     */
    private boolean init(Context ctx) {
        initNetworkReceiverIfNeed(ctx);
        initDataBaseHandlerIfNeed(ctx);
        initUIThreadHandlerIfNeed(ctx);

        return tryEnqueueUniqueWork(ctx);
    }

    /**
     * Room's build does not open the file; the connection is made on the first query. No
     * allowMainThreadQueries is set, so Room rejects queries on the main thread by default, and
     * every query here runs on the executor instead.
     */
    private void initDataBaseHandlerIfNeed(Context ctx) {
        if (dbHandler != null) {
            return;
        }

        dbHandler = Room.databaseBuilder(ctx, DownloadsDatabase.class, DOWNLOADS_DATABASE_NAME).build();
    }

    /**
     * Seeds wifiConnected from the current network before registering, so the flag holds a real
     * value even before the first CONNECTIVITY_ACTION broadcast arrives.
     */
    private void initNetworkReceiverIfNeed(Context ctx) {
        if (receiver != null) {
            return;
        }

        this.wifiConnected.set(isWifiConn(ctx));
        receiver = new NetworkReceiver();
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.registerReceiver(receiver, intentFilter);
    }

    /**
     * Binds the main-thread target only once. getMainExecutor needs API 28, so older devices get a
     * Handler on the main looper instead.
     */
    private void initUIThreadHandlerIfNeed(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mainExecutor != null) {
                return;
            }

            mainExecutor = ctx.getMainExecutor();
        } else {
            if (mainUIHandler != null) {
                return;
            }

            mainUIHandler = new Handler(ctx.getMainLooper());
        }
    }

    /**
     * These overloads resolve context, then database, then DAO, down to the coordinator row. Only
     * the row-level overload decides, and it treats a missing row as not canceled.
     */
    private boolean isDownloadCanceled(Context ctx) {
        DownloadsDatabase downloadsDatabase = getDatabaseHandler(ctx);

        return isDownloadCanceled(downloadsDatabase);
    }

    private boolean isDownloadCanceled(DownloadsDatabase downloadsDatabase) {
        return isDownloadCanceled(downloadsDatabase.downloadCoordinatorInfoDao());
    }

    private boolean isDownloadCanceled(DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        DownloadCoordinatorInfo downloadCoordinatorInfo = downloadCoordinatorInfoDAO.get();

        return isDownloadCanceled(downloadCoordinatorInfo);
    }

    private boolean isDownloadCanceled(DownloadCoordinatorInfo downloadCoordinatorInfo) {
        if (downloadCoordinatorInfo == null) {
            return false;
        }

        return (downloadCoordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_CANCELED.code);
    }

    /**
     * Reads the coordinator row without creating it, so a missing row counts as not paused;
     * isDownloadTaskPaused relies on this.
     */
    private boolean isDownloadPaused(Context ctx) {
        DownloadsDatabase downloadsDatabase = getDatabaseHandler(ctx);

        return isDownloadPaused(downloadsDatabase);
    }

    private boolean isDownloadPaused(DownloadsDatabase downloadsDatabase) {
        DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = downloadsDatabase.downloadCoordinatorInfoDao();
        DownloadCoordinatorInfo downloadCoordinatorInfo = downloadCoordinatorInfoDAO.get();
        if (downloadCoordinatorInfo == null) {
            return false;
        }

        return (downloadCoordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_PAUSED.code);
    }

    /**
     * Same resolution chain as the cancel check, but a missing coordinator row counts as
     * downloading, so tryToGetNextDownloadInfo still proceeds when the row could not be created.
     */
    private boolean isDownloading(Context ctx) {
        DownloadsDatabase downloadsDatabase = getDatabaseHandler(ctx);

        return isDownloading(downloadsDatabase);
    }

    private boolean isDownloading(DownloadsDatabase downloadsDatabase) {
        return isDownloading(downloadsDatabase.downloadCoordinatorInfoDao());
    }

    private boolean isDownloading(DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO) {
        DownloadCoordinatorInfo downloadCoordinatorInfo = downloadCoordinatorInfoDAO.get();

        return isDownloading(downloadCoordinatorInfo);
    }

    private boolean isDownloading(DownloadCoordinatorInfo downloadCoordinatorInfo) {
        if (downloadCoordinatorInfo == null) {
            return true;
        }

        return (downloadCoordinatorInfo.status == DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code);
    }

    /**
     * True only when the active network is Wi-Fi. No active network (a null NetworkInfo) or any
     * other transport, such as mobile data, gives false.
     */
    private boolean isWifiConn(Context ctx) {
        boolean wifiConn = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConn = true;
            }
        }

        return wifiConn;
    }

    /**
     * Main-thread wrapper for nativeOnAllDownloadCallBack. The codes sent from this class are 0 or
     * -2 when the queue emptied, chosen by the sign of the id given to tryToGetNextDownloadInfo,
     * and -1 from clearDownloadTask and onDownloadCanceled.
     */
    private void onAllDownloadCallBack(final int retcode) {
        try {
            if (!executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    AzureDownloadsManager.this.nativeOnAllDownloadCallBack(retcode);
                }

                // Overridden so the error log in executeInMainUIThread, which formats the runnable
                // with %s, shows the retcode rather than a class name and hash.
                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onAllDownloadCallBack.Runnable(retcode=%d)", retcode);
                }
            })) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable failed|retcode=%d", retcode));
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onAllDownloadCallBack@execute runnable error|retcode=%d", retcode), throwable);
        }
    }

    /**
     * Per-file main-thread wrapper. The codes sent from this class are 0 for success, -1 for
     * failed, -2 for paused and -4 for canceled; when clearDownloadTask cancels the whole queue,
     * url and dir are empty strings.
     */
    private void onDownloadCallBack(final String downloadUrl, final String downloadDir, final int retcode) {
        try {
            if (!executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    AzureDownloadsManager.this.nativeOnDownloadCallBack(downloadUrl, downloadDir, retcode);
                }

                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onDownloadCallBack.Runnable(download_url=%s, download_dir=%s, retcode=%d)", downloadUrl, downloadDir, retcode);
                }
            })) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadCallBack@execute runnable failed|download_url=%s|download_dir=%s|retcode=%d", downloadUrl, downloadDir, retcode));
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadCallBack@execute runnable error|download_url=%s|download_dir=%s|retcode=%d", downloadUrl, downloadDir, retcode), throwable);
        }
    }


    /**
     * Turns a progress Data built by updateDownloadingInfo into percentages and throttles them
     * before they reach native code. It is called only from an executor task, so reading,
     * comparing and writing the three throttle fields cannot interleave with another report,
     * although each field is atomic only by itself.
     */
    private void onDownloadProgress(Data progress) {
        final long downloadId = progress.getLong("download_id", 0L);
        final long contentLength = progress.getLong("content_length", 0L);
        final long downloadedLength = progress.getLong("downloaded_length", 0L);
        final long downloadTotalLength = downloadTotalLengthCache.get();
        final long downloadedTotalLength = downloadedTotalLengthCache.get();
        double downloadProgress = 0.0;
        double downloadTotalProgress = 0.0;

        // Per-file percentage. A missing or zero content length gives 0 instead of Infinity or
        // NaN. Example: 512 of 2048 bytes gives 25.0.
        if (contentLength > 0L) {
            downloadProgress = downloadedLength * 100.0 / contentLength;
        } else {
            downloadProgress = 0.0;
        }

        final double lastDownloadProgress = Double.longBitsToDouble(downloadProgressLongBits.get());
        final long timestamp = System.currentTimeMillis();
        // 同一任务的进度变化不足0.5或距上次回调不足1秒时不回调
        if (downloadId == downloadProgressCacheId.get()) {
            // If the same file starts again from a lower value, its reports are dropped until they
            // exceed the old value by 0.5.
            if ((downloadProgress < lastDownloadProgress + 0.5) || (timestamp < downloadProgressTimestamp.get() + 1000L)) {
                return;
            }
        }

        // The baseline moves only for reports that pass, so the 0.5-point and one-second gaps are
        // measured from the last report sent, not from the last one received.
        downloadProgressCacheId.set(downloadId);
        downloadProgressLongBits.set(Double.doubleToLongBits(downloadProgress));
        downloadProgressTimestamp.set(timestamp);

        // Overall percentage from the cached totals, which count finished files only. Example:
        // 3000 of 10000 bytes gives 30.0; with no total yet the result is 0.
        if (downloadTotalLength > 0L) {
            downloadTotalProgress = downloadedTotalLength * 100.0 / downloadTotalLength;
        } else {
            downloadTotalProgress = 0.0;
        }

        // Narrowed to float to match the native signature.
        onDownloadProgressBack(progress.getString("download_url"), progress.getString("download_dir"), (float) downloadProgress, (float) downloadTotalProgress);
    }

    /**
     * Main-thread wrapper for nativeOnDownloadProgressBack; a failed post is only logged as a
     * warning, so native code can miss individual progress steps.
     */
    private void onDownloadProgressBack(final String downloadUrl, final String downloadDir, final float progress, final float totalProgress) {
        try {
            if (!executeInMainUIThread(new Runnable() {
                @Override
                public void run() {
                    AzureDownloadsManager.this.nativeOnDownloadProgressBack(downloadUrl, downloadDir, progress, totalProgress);
                }

                @Override
                public String toString() {
                    return String.format("AzureDownloadsManager.onDownloadProgressBack.Runnable(download_url=%s, download_dir=%s, progress=%f, total_progress=%f)", downloadUrl, downloadDir, progress, totalProgress);
                }
            })) {
                Logger.w(TAG, String.format("AzureDownloadsManager.onDownloadProgressBack@execute runnable failed|download_url=%s|download_dir=%s|progress=%f|total_progress=%f", downloadUrl, downloadDir, progress, totalProgress));
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadProgressBack@execute runnable error|download_url=%s|download_dir=%s|progress=%f|total_progress=%f", downloadUrl, downloadDir, progress, totalProgress), throwable);
        }
    }

    /**
     * Schedules the single DownloadWorker request. It returns true unless an exception is thrown,
     * because enqueueUniqueWork reports its outcome only through the returned Operation, which is
     * not awaited here.
     */
    private boolean tryEnqueueUniqueWork(Context ctx) {
        final WorkManager workManager = WorkManager.getInstance(ctx);

        // Linear backoff with 10000 ms makes retried runs wait about 10 s, 20 s, 30 s and so on.
        // The connected-network constraint holds a run until some network is up, which need not be
        // Wi-Fi.
        final OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DownloadWorker.class).addTag(DOWNLOADER_WORK_TAG).setBackoffCriteria(BackoffPolicy.LINEAR, 10_000L, TimeUnit.MILLISECONDS).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();

        // KEEP leaves an unfinished request with this name untouched and drops the new one, so the
        // calls from init, addDownloadTask and updatePauseStatus never start a second worker; a
        // new request is taken only after the previous one has finished.
        workManager.enqueueUniqueWork(DOWNLOADER_WORK_NAME, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

        return true;
    }

    /**
     * Queues one URL and directory with its expected byte length. In one transaction it switches
     * the coordinator to downloading from any other state, so adding after a pause or cancel
     * restarts the queue. It then adds the length to the coordinator total, inserts a pending row
     * and enqueues the worker. Any failed step throws and rolls all of it back, and the callback
     * gets true only when the transaction committed.
     */
    public void addDownloadTask(Context ctx, String downloadURL, String downloadDir, long length, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;

                // Value the callback receives when the transaction throws: false and no total.
                Pair<Boolean, Long> pair = new Pair<>(result, 0L);
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    pair = db.runInTransaction(new Callable<Pair<Boolean, Long>>() {

                        // Filled in by callImp so that call can return the new total after the row
                        // update succeeded.
                        private long downloadTotalLength = 0L;

                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                // The status write must touch exactly one row; any other count
                                // aborts the add and rolls it back.
                                if (downloadCoordinatorInfo.status != DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code) {
                                    int rows = downloadCoordinatorInfoDAO.updateStatus(DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@update coordinator info status failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length));

                                        return false;
                                    }
                                }

                                // Running total across queued tasks. Example: 5000 bytes already
                                // queued plus a new 2000-byte task gives 7000, which is written to
                                // the row and, after commit, copied to the cache.
                                downloadTotalLength = downloadCoordinatorInfo.downloadTotalLength + length;
                                int rows = downloadCoordinatorInfoDAO.updateDownloadTotalLength(downloadTotalLength);
                                if (rows != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@update download total length failed|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", downloadURL, downloadDir, length, downloadTotalLength));

                                    return false;
                                }

                                // String.hashCode values are stored next to the full strings.
                                // Equal strings always give equal codes, but different strings can
                                // share a code.
                                final int downloadURLCode = downloadURL.hashCode();
                                final int downloadDirCode = downloadDir.hashCode();

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                final PendingDownloadInfo pendingDownloadInfo = new PendingDownloadInfo();
                                pendingDownloadInfo.downloadURL = downloadURL;
                                pendingDownloadInfo.downloadURLCode = downloadURLCode;
                                pendingDownloadInfo.downloadDir = downloadDir;
                                pendingDownloadInfo.downloadDirCode = downloadDirCode;
                                pendingDownloadInfo.length = length;
                                // The row id is narrowed to int; -1 is what Room returns when
                                // nothing was inserted.
                                int downloadId = (int) pendingDownloadInfoDAO.insert(pendingDownloadInfo);
                                if (downloadId == -1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@insert pending download info failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length));

                                    return false;
                                }

                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task done|download_url=%s|download_dir=%s|length=%d|download_total_length=%d", downloadURL, downloadDir, length, downloadTotalLength));
                                }

                                // Its return value becomes the transaction outcome. Because KEEP
                                // ignores a request while one is unfinished, adding many tasks
                                // still leaves a single worker.
                                return tryEnqueueUniqueWork(ctx);
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), throwable);

                                return false;
                            }
                        }

                        // Turns a false result into RoomTransactionRollbackException.
                        // runInTransaction rethrows it without committing, which undoes the
                        // status, total and pending-row writes together.
                        @Override
                        public Pair<Boolean, Long> call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }

                            return new Pair<>(true, downloadTotalLength);
                        }
                    });

                    AzureDownloadsManager azureDownloadsManager=AzureDownloadsManager.getInstance();
                    // The cache changes only after a commit; pair.first stays false whenever an
                    // exception escaped the transaction.
                    if(pair.first) azureDownloadsManager.downloadTotalLengthCache.set(pair.second);
                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed, because of transaction rollback|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@add download task failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), throwable);
                }

                // The callback runs on the executor thread. An exception it throws is logged and
                // does not stop the notify in finally.
                if (callback != null) {
                    try {
                        callback.onResult(pair.first);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.addDownloadTask@callback failed|download_url=%s|download_dir=%s|length=%d", downloadURL, downloadDir, length), throwable);
                    } finally {
                        // notifyAll wakes a caller that synchronized on the same callback object
                        // and called wait(); the monitor must be held to call it, hence the
                        // synchronized block. A wait() that starts after this point is not woken.
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    // 仅在 API 31 及以上检查通知是否开启
    public boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            return true;
        }
    }

    /**
     * Stores cleanDownloadingFile in the coordinator row (the worker reads it when it sees the cancel), then delegates
     * to clearDownloadTask; the result is only logged.
     */
    public void cancelDownload(Context ctx, boolean cleanDownloadingFile) {
        // Queued before clearDownloadTask's task below, and the single-thread executor runs them
        // in that order, so the flag is written before the cancel transaction. The UPDATE runs
        // outside any transaction, binds the Boolean as 1 or 0, and touches only the row whose id
        // is 1; if no such row exists yet, it changes nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getDatabaseHandler(ctx).getOpenHelper().getWritableDatabase().execSQL(
                        "UPDATE download_coordinator_info SET clean_downloading_file=? WHERE id=1", new Object[]{cleanDownloadingFile});
            }
        });
        // This callback only logs at debug level; the caller of cancelDownload receives no result.
        clearDownloadTask(ctx, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.cancelDownload.onResult@cancel download done|clean_downloading_file=%b|result=%b", cleanDownloadingFile, result));
                }
            }
        });
    }

    /**
     * Cancels the whole queue in one transaction: marks the coordinator canceled, deletes every
     * pending and downloading row, and checks that both tables are empty. The finished-task table
     * is not touched. On commit the caches are zeroed and native code receives -4 with empty url
     * and dir plus an all-done -1; on rollback native code hears nothing and the callback gets
     * false.
     */
    public void clearDownloadTask(Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    result = db.runInTransaction(new Callable<Boolean>() {
                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                // Creates the coordinator row if it is missing, so a cancel issued
                                // before any add can still commit.
                                final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                if (downloadCoordinatorInfo == null) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@download coordinator info is null|status=%s", DownloadCoordinatorInfoStatus.STATUS_CANCELED));

                                    return false;
                                }

                                // The DAO's cancel write must touch one row, otherwise the
                                // transaction rolls back.
                                int rows = downloadCoordinatorInfoDAO.cancelDownload(DownloadCoordinatorInfoStatus.STATUS_CANCELED.code);
                                if (rows != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@update coordinator info failed|status=%s", DownloadCoordinatorInfoStatus.STATUS_CANCELED));

                                    return false;
                                }

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                rows = pendingDownloadInfoDAO.deleteAll();
                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info done|rows=%d", rows));
                                }
                                // The delete counts are only logged; emptiness is confirmed with
                                // getCount, and a leftover row rolls back the whole clear. The
                                // downloading table is checked the same way below.
                                int count = pendingDownloadInfoDAO.getCount();
                                if (count > 0) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all pending download info failed|count=%d", count));

                                    return false;
                                }

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                rows = downloadingInfoDAO.deleteAll();
                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info done|rows=%d", rows));
                                }
                                count = downloadingInfoDAO.getCount();
                                if (count > 0) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.clearDownloadTask@delete all downloading info failed|count=%d", count));

                                    return false;
                                }

                                return true;
                            } catch (Throwable throwable) {
                                Logger.e(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed", throwable);

                                return false;
                            }
                        }

                        @Override
                        public Boolean call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }
                            return true;
                        }
                                     }
                    );

                    // Caches are zeroed only after commit; resetting the progress id makes the
                    // next progress report pass the throttle.
                    if (result) {
                        AzureDownloadsManager azureDownloadsManager=AzureDownloadsManager.getInstance();
                        azureDownloadsManager.downloadTotalLengthCache.set(0L);
                        azureDownloadsManager.downloadedTotalLengthCache.set(0L);
                        azureDownloadsManager.downloadProgressCacheId.set(0L);
                        azureDownloadsManager.downloadProgressLongBits.set(Double.doubleToLongBits(0));
                    }

                } catch (RoomTransactionRollbackException throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed, because of transaction rollback", throwable);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.clearDownloadTask@clear task failed", throwable);
                }finally {
                    // Placed in finally, but result is true only when runInTransaction returned
                    // normally, so only a committed clear notifies native code.
                    if (result) {
                        onDownloadCallBack("", "", -4);
                        onAllDownloadCallBack(-1);
                    }
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, "AzureDownloadsManager.clearDownloadTask@callback failed", throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after every task already queued, so pending transactions finish before the database is
     * closed; tasks queued later reopen it on demand.
     */
    public void close(Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = close(ctx);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.close@close failed", throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.close@callback error|result=%b", result), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the cached value without touching the database, so any thread can call it, but it
     * can lag behind work still queued on the executor.
     */
    public long getDownloadTotalLength() {
        return downloadTotalLengthCache.get();
    }

    /**
     * Counts finished files only, as described at the cache field.
     */
    public long getDownloadedTotalLength() {
        return downloadedTotalLengthCache.get();
    }

    public Executor getNotificationExecutor() {
        return notificationExecutor;
    }

    /**
     * Answers from the downloading table only, so a queue whose tasks are all still pending,
     * before tryToGetNextDownloadInfo promotes one, reports false; an error also reports false.
     */
    public void hasDownloadTask(Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = (getDatabaseHandler(ctx).downloadingInfoDao().getCount() > 0);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.hasDownloadTask@occurs error", throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, "AzureDownloadsManager.hasDownloadTask@callback failed", throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run before native callbacks can be delivered, because it binds the main-thread target.
     * Calling it again repeats nothing already done, and the enqueue uses KEEP.
     */
    public void init(Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = init(ctx);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.init@init failed", throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.init@callback error|result=%b", result), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the stored coordinator status rather than pauseDownloadFlag, so it reflects a pause
     * stored by an earlier process; a missing row or an error gives false.
     */
    public void isDownloadTaskPaused(Context ctx, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = isDownloadPaused(ctx);
                } catch (Throwable throwable) {
                    Logger.e(TAG, "AzureDownloadsManager.isDownloadTaskPaused@occurs error", throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, "AzureDownloadsManager.isDownloadTaskPaused@callback failed", throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Implemented in native code; within this class they are invoked only from runnables that the
     * callback wrappers post to the main thread.
     */
    public native void nativeOnAllDownloadCallBack(int retcode);

    public native void nativeOnDownloadCallBack(String downloadUrl, String downloadDir, int retcode);

    public native void nativeOnDownloadProgressBack(String downloadUrl, String downloadDir, float progress, float totalProgress);

    /**
     * Routed through the executor so the notification comes after database tasks already queued,
     * then posted to the main thread; it sends the per-file -4 and the all-done -1, the same codes
     * as a committed clear.
     */
    public void onDownloadCanceled(String downloadURL, String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -4);
                onAllDownloadCallBack(-1);
            }
        });
    }

    /**
     * Closes out one file in a transaction. It deletes the pending and downloading rows after
     * checking that each points at the other, copies the downloading row into the finished table
     * with the given status, and adds its length to the coordinator's finished total. If the queue
     * was canceled meanwhile, missing rows are accepted because clearDownloadTask already deleted
     * them, and the transaction commits having recorded nothing. Any mismatch or failed write
     * rolls back, and the callback gets false.
     */
    public void onDownloadDone(Context ctx, int downloadId, int downloadingId, UUID id, DownloadedInfoStatus downloadedInfoStatus, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                Pair<Boolean, Long> pair = new Pair<>(result, 0L);
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    pair = db.runInTransaction(new Callable<Pair<Boolean, Long>>() {

                        private long downloadedTotalLength = 0L;

                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                boolean cancelDownload = isDownloadCanceled(downloadCoordinatorInfo);

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getById(downloadId);
                                if (pendingDownloadInfo == null) {
                                    if (cancelDownload) {
                                        // canceled
                                    } else {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus));

                                        return false;
                                    }
                                } else {
                                    // Cross-check: the pending row must point at the expected
                                    // downloading row, and further down the downloading row must
                                    // point back at the pending id; a mismatch means the two ids
                                    // belong to different tasks, and the step aborts.
                                    if (pendingDownloadInfo.id != downloadId || pendingDownloadInfo.downloadingId != downloadingId) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@pending download info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, pendingDownloadInfo));

                                        return false;
                                    }

                                    int rows = pendingDownloadInfoDAO.deleteById(pendingDownloadInfo.id);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@delete pending download info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, pendingDownloadInfo));

                                        return false;
                                    }
                                }

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);
                                if (downloadingInfo == null) {
                                    if (cancelDownload) {
                                        // canceled
                                    } else {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@downloading info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus));

                                        return false;
                                    }
                                } else {
                                    if (downloadingInfo.id != downloadingId || downloadingInfo.pendingId != downloadId) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@downloading info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, downloadingInfo));

                                        return false;
                                    }

                                    int rows = downloadingInfoDAO.deleteById(downloadingInfo.id);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@delete downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, downloadingInfo));

                                        return false;
                                    }
                                }

                                // Null here means a cancel already removed the row, so nothing is
                                // archived and the totals stay as they were.
                                if (downloadingInfo != null) {
                                    final DownloadedInfoDAO downloadedInfoDAO = db.downloadedInfoDao();
                                    DownloadedInfo downloadedInfo = new DownloadedInfo(downloadingInfo);
                                    downloadedInfo.status = downloadedInfoStatus.code;
                                    long itemId = downloadedInfoDAO.insert(downloadedInfo);
                                    if (itemId == -1L) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@insert downloaded info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, downloadedInfo));

                                        return false;
                                    }
                                    // The row id is copied back only so the log line shows it.
                                    downloadedInfo.id = (int) itemId;

                                    // Example: 3000 finished bytes plus a 1000-byte file gives
                                    // 4000. The length is added for whatever status was passed in.
                                    downloadedTotalLength = downloadCoordinatorInfo.downloadedTotalLength + downloadingInfo.length;
                                    int rows = downloadCoordinatorInfoDAO.updateDownloadedTotalLength(downloadedTotalLength);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@update downloaded total length failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, downloadedTotalLength, downloadedInfo));

                                        return false;
                                    }

                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.onDownloadDone@operate success|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s", downloadId, downloadingId, id, downloadedInfoStatus, downloadedTotalLength, downloadedInfo));
                                    }
                                }

                                return true;
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@occurs error|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus), throwable);

                                return false;
                            }
                        }

                        @Override
                        public Pair<Boolean, Long> call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }

                            return new Pair<>(true, downloadedTotalLength);
                        }
                    });

                    // Zero means nothing was archived (the canceled path), so the cache keeps its
                    // value.
                    if (pair.first && pair.second > 0L) {
                        downloadedTotalLengthCache.set(pair.second);
                    }

                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@operate failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus), throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(pair.first);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.onDownloadDone@callback failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", downloadId, downloadingId, id, downloadedInfoStatus), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same route as onDownloadCanceled, through the executor and then the main thread, with
     * per-file code -1 and no all-done callback.
     */
    public void onDownloadFailed(String downloadURL, String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -1);
            }
        });
    }

    /**
     * Per-file code -2, with no all-done callback.
     */
    public void onDownloadPaused(String downloadURL, String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, -2);
            }
        });
    }

    /**
     * Per-file code 0; the all-done callback comes later from tryToGetNextDownloadInfo once the
     * queue is empty.
     */
    public void onDownloadSuccess(String downloadURL, String downloadDir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDownloadCallBack(downloadURL, downloadDir, 0);
            }
        });
    }

    /**
     * Recomputes from the current active network rather than from broadcast extras; running on the
     * executor orders the update with queued status queries.
     */
    public void onNetworkConnectivityActionReceive(Context ctx) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                wifiConnected.set(isWifiConn(ctx));
            }
        });
    }

    /**
     * Sets the in-memory flag at once on the caller's thread, then stores the paused status
     * through updatePauseStatus, whose result is only logged.
     */
    public void pauseDownload(Context ctx) {
        pauseDownloadFlag = true;
        updatePauseStatus(ctx, true, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.pauseDownload.onResult@pause download done|result=%b", result));
                }
            }
        });
    }

    /**
     * Reports the coordinator status and the clean-file flag to a running task. With no
     * coordinator row, the status comes from the network instead: downloading when Wi-Fi is up or
     * downloads without Wi-Fi are allowed, paused otherwise. The pending and downloading rows are
     * read only for the debug log. If the transaction fails, the callback still gets the initial
     * value: downloading, with the clean flag true.
     */
    public void queryDownloadCoordinatorInfoStatus(Context ctx, UUID id, int downloadId, int downloadingId, Callback<Pair<DownloadCoordinatorInfoStatus, Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<DownloadCoordinatorInfoStatus, Boolean> result = new Pair<>(DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING, true);
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    result = db.runInTransaction(new Callable<Pair<DownloadCoordinatorInfoStatus, Boolean>>() {

                        private Pair<DownloadCoordinatorInfoStatus, Boolean> result = null;

                        private boolean callImp() {
                            try {
                                DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                DownloadCoordinatorInfo downloadCoordinatorInfo = downloadCoordinatorInfoDAO.get();
                                PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
                                PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getById(downloadId);
                                DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);

                                DownloadCoordinatorInfoStatus status;
                                boolean cleanDownloadingFile = false;

                                if (downloadCoordinatorInfo == null) {
                                    if (wifiConnected.get() || shouldDownloadWhenNoWifi.get()) {
                                        status = DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING;
                                    } else {
                                        status = DownloadCoordinatorInfoStatus.STATUS_PAUSED;
                                    }
                                } else {
                                    status = DownloadCoordinatorInfoStatus.valueOf(downloadCoordinatorInfo.status);
                                    cleanDownloadingFile = downloadCoordinatorInfo.cleanDownloadingFile;
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@query download coordinator info status success|pending_id=%d|downloading_id=%d|uuid=%s|coordinator_info=%s|pending_download_info=%s|downloading_info=%s", downloadId, downloadingId, id, downloadCoordinatorInfo, pendingDownloadInfo, downloadingInfo));
                                }

                                result = new Pair<>(status, cleanDownloadingFile);

                                return true;
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@occurs failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);

                                return false;
                            }
                        }

                        @Override
                        public Pair<DownloadCoordinatorInfoStatus, Boolean> call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }

                            return this.result;
                        }
                    });
                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@operate failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.queryDownloadCoordinatorInfoStatus@callback failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the system notification settings page for this app on API 26 and above and does
     * nothing below that; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public void requestNotificationPermission(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Ignored unless pauseDownload ran earlier in this process. Otherwise it clears the flag and
     * stores the downloading status, which also re-enqueues the unique worker.
     */
    public void resumeDownload(Context ctx) {
        if (!pauseDownloadFlag) {
            return;
        }


        pauseDownloadFlag = false;
        updatePauseStatus(ctx, false, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (Logger.isDebugEnable()) {
                    Logger.d(TAG, String.format("AzureDownloadsManager.resumeDownload.onResult@resume download done|result=%b", result));
                }
            }
        });
    }

    /**
     * Picks the task to download. If the coordinator is paused or canceled, the result is null. An
     * existing downloading row is returned again as it is. Otherwise the first pending row is
     * copied into a new downloading row, which must be the only one, and the pending row records
     * its id; both rows stay until onDownloadDone deletes them. When nothing is pending, the
     * totals are reset and, for a non-zero id argument, native code receives the all-done
     * callback.
     */
    public void tryToGetNextDownloadInfo(Context ctx, int downloadId, int downloadingId, UUID id, Callback<DownloadingInfo> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays (null, null) after a rollback, so the callback receives null just as when
                // there is nothing to do, and no all-done callback is sent.
                Pair<DownloadingInfo, DownloadCoordinatorInfo> pair = new Pair<>(null, null);
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    pair = db.runInTransaction(new Callable<Pair<DownloadingInfo, DownloadCoordinatorInfo>>() {

                        private DownloadingInfo downloadingInfoResult = null;
                        private DownloadCoordinatorInfo downloadCoordinatorInfoResult = null;

                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                // A missing coordinator row counts as downloading here; paused or
                                // canceled returns with no task, which the callback sees as null.
                                if (!isDownloading(downloadCoordinatorInfo)) {
                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@download coordinator status is not downloading|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s",
                                            downloadId, downloadingId, id, downloadCoordinatorInfo));
                                    }

                                    return true;
                                }

                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@dump download coordinator info|pending_id=%d|downloading_id=%d|uuid=%s|download_coordinator_info=%s",
                                        downloadId, downloadingId, id, downloadCoordinatorInfo));
                                }
                                // Kept for every path past this check so that the caches can be
                                // refreshed from it after commit.
                                downloadCoordinatorInfoResult = downloadCoordinatorInfo;

                                final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();

                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                // A downloading row that already exists is returned ahead of any
                                // pending task, without new writes.
                                final DownloadingInfo nextDownloadingInfo = downloadingInfoDAO.getFirst();
                                if (nextDownloadingInfo != null) {
                                    int pendingId = nextDownloadingInfo.pendingId;
                                    int nextDownloadingId = nextDownloadingInfo.id;
                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@opreate success|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                            downloadId, downloadingId, id, pendingId, nextDownloadingId, nextDownloadingInfo));
                                    }
                                    downloadingInfoResult = nextDownloadingInfo;

                                    return true;
                                }

                                final PendingDownloadInfo nextPendingDownloadInfo = pendingDownloadInfoDAO.getFirst();
                                if (nextPendingDownloadInfo == null) {
                                    // 没有下载任务了
                                    int rows = downloadCoordinatorInfoDAO.resetTotalLength();
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@reset total length failed|pending_id=%d|downloading_id=%d|uuid=%s",
                                            downloadId, downloadingId, id));

                                        return false;
                                    }

                                    // Fresh object used only as a non-null marker: after commit, a
                                    // null task with a non-null coordinator triggers the all-done
                                    // callback. Its fields are not read.
                                    downloadCoordinatorInfoResult = new DownloadCoordinatorInfo();
                                    if (Logger.isInfoEnable()) {
                                        Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@next pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s",
                                            downloadId, downloadingId, id));
                                    }

                                    return true;
                                }

                                int pendingId = nextPendingDownloadInfo.id;
                                // Copy of the pending row. The insert returns the new row id, or
                                // -1 when nothing was inserted.
                                final DownloadingInfo downloadingInfo = new DownloadingInfo(nextPendingDownloadInfo);
                                int nextDownloadingId = (int) downloadingInfoDAO.insert(downloadingInfo);
                                if (nextDownloadingId == -1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@insert next downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_info=%s",
                                        downloadId, downloadingId, id, pendingId, downloadingInfo));

                                    return false;
                                }
                                downloadingInfo.id = nextDownloadingId;

                                // getFirst found no downloading row above, so the new row must be
                                // the only one; any other count rolls the insert back.
                                int count = downloadingInfoDAO.getCount();
                                if (count != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@downloading count does not equal to one|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s|count=%d",
                                        downloadId, downloadingId, id, pendingId, nextDownloadingId, downloadingInfo, count));

                                    return false;
                                }

                                // Links the pending row to its downloading row; onDownloadDone and
                                // updateDownloadingInfo later check this link in both directions.
                                int rows = pendingDownloadInfoDAO.updateDownloadingId(pendingId, nextDownloadingId);
                                if (rows != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@update next downloading id failed|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                        downloadId, downloadingId, id, pendingId, nextDownloadingId, downloadingInfo));

                                    return false;
                                }

                                if (Logger.isInfoEnable()) {
                                    Logger.i(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@opreate success|pending_id=%d|downloading_id=%d|uuid=%s|next_pending_id=%d|next_downloading_id=%d|next_downloading_info=%s",
                                        downloadId, downloadingId, id, pendingId, nextDownloadingId, downloadingInfo));
                                }
                                downloadingInfoResult = downloadingInfo;

                                return true;
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@occurs failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);

                                return false;
                            }
                        }

                        @Override
                        public Pair<DownloadingInfo, DownloadCoordinatorInfo> call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }

                            return new Pair<DownloadingInfo, DownloadCoordinatorInfo>(downloadingInfoResult, downloadCoordinatorInfoResult);
                        }
                    });

                    // When a task was handed out, both byte caches are refreshed from the
                    // coordinator row read in the transaction. When no task was handed out but the
                    // queue was found empty, an id of 0 suppresses the all-done callback, a
                    // positive id reports 0 and a negative id reports -2.
                    if (pair.first != null) {
                        DownloadCoordinatorInfo downloadCoordinatorInfo = pair.second;
                        if (downloadCoordinatorInfo != null) {
                            AzureDownloadsManager azureDownloadsManager=AzureDownloadsManager.getInstance();
                            azureDownloadsManager.downloadTotalLengthCache.set(downloadCoordinatorInfo.downloadTotalLength);
                            azureDownloadsManager.downloadedTotalLengthCache.set(downloadCoordinatorInfo.downloadedTotalLength);
                        }
                    } else if (pair.second != null && downloadId != 0) {
                        // The queue emptied right after the worker finished a file (it passes -1 once one failed).
                        onAllDownloadCallBack(downloadId > 0 ? 0 : -2);
                    }

                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@operate failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(pair.first);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.tryToGetNextDownloadInfo@callback failed|pending_id=%d|downloading_id=%d|uuid=%s", downloadId, downloadingId, id), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a partial update to the current downloading row from a Data map. content_length,
     * downloaded_length and status are written only when present, with -1 marking absent, and the
     * worker id halves are written only when the boolean worker_id is true. All writes share one
     * transaction after the row's ids are cross-checked. A progress report is built only when
     * downloaded_length is present and is sent after commit; the callback gets the same Data
     * paired with true on commit or false on rollback.
     */
    public void updateDownloadingInfo(Context ctx, int downloadId, int downloadingId, Data data, Callback<Pair<Data, Boolean>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Value used after a rollback: no progress data, and the input paired with false.
                Pair<Data, Pair<Data, Boolean>> pair = new Pair<>(null, new Pair<Data, Boolean>(data, false));
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    pair = db.runInTransaction(new Callable<Pair<Data, Pair<Data, Boolean>>>() {

                        private Data downloadProgressData = null;

                        private boolean callImp() {
                            try {
                                final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
                                DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);
                                // A missing row during a cancel is not treated as an error: the
                                // transaction commits with nothing written, so the callback still
                                // sees true and no progress is sent.
                                if (downloadingInfo == null) {
                                    if (isDownloadCanceled(db)) {
                                        // canceled
                                        Logger.w(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data));

                                        return true;
                                    } else {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info is null|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data));

                                        return false;
                                    }
                                }

                                if (downloadingInfo.id != downloadingId || downloadingInfo.pendingId != downloadId) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@downloading info not match|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));

                                    return false;
                                }

                                int rows = 0;

                                // -1 is the absent marker, so a real length of -1 cannot be stored
                                // through this path.
                                long contentLength = data.getLong("content_length", -1L);
                                if (contentLength != -1L) {
                                    rows = downloadingInfoDAO.updateContentLength(downloadingInfo.id, contentLength);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update content length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));

                                        return false;
                                    }
                                }

                                long downloadedLength = data.getLong("downloaded_length", -1L);
                                if (downloadedLength != -1L) {
                                    // downloading
                                    rows = downloadingInfoDAO.updateDownloadedLength(downloadingInfo.id, downloadedLength);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update downloaded length failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));

                                        return false;
                                    }

                                    // When this call carried no content_length, the length stored
                                    // in the row before this call is used. Example: stored 2048
                                    // and downloaded_length 512 gives a report of 25.0 percent.
                                    downloadProgressData = (new Data.Builder())
                                        .putLong("download_id", downloadingInfo.id)
                                        .putString("download_url", downloadingInfo.downloadURL)
                                        .putString("download_dir", downloadingInfo.downloadDir)
                                        .putLong("content_length", contentLength != -1L ? contentLength : downloadingInfo.contentLength)
                                        .putLong("downloaded_length", downloadedLength)
                                        .build();
                                }

                                // Status uses the same -1 marker for absent.
                                int status = data.getInt("status", -1);
                                if (status != -1) {
                                    rows = downloadingInfoDAO.updateStatus(downloadingInfo.id, status);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update status failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));

                                        return false;
                                    }
                                }

                                // Only a true worker_id flag triggers the write; missing halves
                                // default to 0.
                                boolean workerId = data.getBoolean("worker_id", false);
                                if (workerId) {
                                    long leastSigBits = data.getLong("worker_id_least_sig_bits", 0L);
                                    long mostSigBits = data.getLong("worker_id_most_sig_bits", 0L);
                                    rows = downloadingInfoDAO.updateWorkerId(downloadingInfo.id, leastSigBits, mostSigBits);
                                    if (rows != 1) {
                                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update worker id failed|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));

                                        return false;
                                    }
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@update data success|pending_id=%d|downloading_id=%d|data=%s|downloading_info=%s", downloadId, downloadingId, data, downloadingInfo));
                                }

                                return true;
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@occurs error|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data), throwable);

                                return false;
                            }
                        }

                        @Override
                        public Pair<Data, Pair<Data, Boolean>> call(){
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }

                            // downloadProgressData is null unless downloaded_length was present.
                            return new Pair<Data, Pair<Data, Boolean>>(downloadProgressData, new Pair<Data, Boolean>(data, true));
                        }
                    });
                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@operate failed|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data), throwable);
                }

                // Progress is reported only after commit, so a rolled-back update never reaches
                // native code; it still passes through the throttle in onDownloadProgress.
                if (pair.first != null) {
                    onDownloadProgress(pair.first);
                }

                if (callback != null) {
                    try {
                        callback.onResult(pair.second);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.updateDownloadingInfo@callback failed|pending_id=%d|downloading_id=%d|data=%s", downloadId, downloadingId, data), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores paused or downloading on the coordinator row in one transaction. Resuming also
     * re-enqueues the unique worker inside that transaction, so an exception from the enqueue
     * rolls back the status change. The first downloading row is read only for the log lines.
     */
    public void updatePauseStatus(Context ctx, boolean pause, Callback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    final DownloadsDatabase db = getDatabaseHandler(ctx);
                    result = db.runInTransaction(new Callable<Boolean>() {
                        private boolean callImp() {
                            try {
                                final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
                                final DownloadCoordinatorInfo downloadCoordinatorInfo = getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
                                if (downloadCoordinatorInfo == null) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@download coordinator info is null|paused=%b", pause));

                                    return false;
                                }

                                DownloadingInfo downloadingInfo = db.downloadingInfoDao().getFirst();
                                int status = (pause ? DownloadCoordinatorInfoStatus.STATUS_PAUSED : DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING).code;
                                int rows = downloadCoordinatorInfoDAO.updateStatus(status);
                                if (rows != 1) {
                                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@update pause status failed|paused=%b|downloading_info=%s", pause, downloadingInfo));

                                    return false;
                                }

                                if (Logger.isDebugEnable()) {
                                    Logger.d(TAG, String.format("AzureDownloadsManager.updatePauseStatus@update pause status success|paused=%b|downloading_info=%s", pause, downloadingInfo));
                                }

                                // A pause only writes the status; nothing is canceled in
                                // WorkManager here.
                                if (pause) {
                                    return true;
                                }

                                return tryEnqueueUniqueWork(ctx);
                            } catch (Throwable throwable) {
                                Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@occurs error|paused=%b", pause), throwable);

                                return false;
                            }
                        }

                        @Override
                        public Boolean call() {
                            boolean result = callImp();
                            if (!result) {
                                throw new RoomTransactionRollbackException();
                            }
                            return true;
                        }
                    });
                } catch (RoomTransactionRollbackException rollbackException) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@operate failed, because of transaction rollback|paused=%b", pause), rollbackException);
                } catch (Throwable throwable) {
                    Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@operate failed|paused=%b", pause), throwable);
                }

                if (callback != null) {
                    try {
                        callback.onResult(result);
                    } catch (Throwable throwable) {
                        Logger.e(TAG, String.format("AzureDownloadsManager.updatePauseStatus@callback failed|paused=%b", pause), throwable);
                    } finally {
                        synchronized (callback) {
                            callback.notifyAll();
                        }
                    }
                }
            }
        });
    }
}
