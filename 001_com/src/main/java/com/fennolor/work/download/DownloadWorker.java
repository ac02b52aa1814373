package com.fennolor.work.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadCoordinatorInfoStatus;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads the queued files one after another, each through AzureDownloadsManager: the manager hands out the next
 * file, keeps its lengths (which drive the progress callbacks) and moves it to the downloaded table when it is done.
 * A partial file is resumed with an HTTP Range request; network errors end the run with Result.retry(), so WorkManager
 * runs it again after the linear backoff and the same file is resumed.
 */
public class DownloadWorker extends Worker {
    private static final String TAG = "AzureDownloads";
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "fennolor-workdownload-notification-channel-id";
    private static final int BUFFER_SIZE = 64 * 1024;
    // 写入下载进度与查询暂停/取消状态的间隔
    private static final long POLL_INTERVAL_MS = 200L;

    private interface Call<R> {
        void run(Callback<R> callback);
    }

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Hands the manager a callback and waits for it the way SimpleClass does: the lock is taken before submitting, so
     * the manager's notifyAll cannot come before wait starts.
     */
    private static <R> R await(Call<R> call) throws InterruptedException {
        final SimpleClass.CallbackResult<R> cr = new SimpleClass.CallbackResult<>(null);
        Callback<R> callback = new Callback<R>() {
            @Override
            public void onResult(R r) {
                cr.result = r;
            }
        };
        synchronized (callback) {
            call.run(callback);
            callback.wait();
        }
        return cr.result;
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context ctx = getApplicationContext();
        final AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
        final UUID id = getId();
        // The file finished last, as the manager's ids; they are -1 once a file of this run failed, so the manager
        // reports the end of the queue as 0 after successful runs and as -2 after one with a failed file.
        int downloadId = 0;
        int downloadingId = 0;
        boolean failed = false;
        try {
            while (true) {
                final int lastDownloadId = downloadId, lastDownloadingId = downloadingId;
                final DownloadingInfo info = await(new Call<DownloadingInfo>() {
                    @Override
                    public void run(Callback<DownloadingInfo> callback) {
                        manager.tryToGetNextDownloadInfo(ctx, lastDownloadId, lastDownloadingId, id, callback);
                    }
                });
                if (info == null) {
                    break;
                }
                update(ctx, info, new Data.Builder().putBoolean("worker_id", true)
                        .putLong("worker_id_least_sig_bits", id.getLeastSignificantBits())
                        .putLong("worker_id_most_sig_bits", id.getMostSignificantBits()).build());

                final DownloadedInfoStatus result = download(ctx, manager, info);
                if (result == null) {
                    // Paused: the downloading row stays, and tryToGetNextDownloadInfo hands it out again once resumed.
                    manager.onDownloadPaused(info.downloadURL, info.downloadDir);
                    continue;
                }
                await(new Call<Boolean>() {
                    @Override
                    public void run(Callback<Boolean> callback) {
                        manager.onDownloadDone(ctx, info.pendingId, info.id, id, result, callback);
                    }
                });
                if (result == DownloadedInfoStatus.STATUS_DOWNLOADED) {
                    manager.onDownloadSuccess(info.downloadURL, info.downloadDir);
                } else if (result == DownloadedInfoStatus.STATUS_FAILED) {
                    manager.onDownloadFailed(info.downloadURL, info.downloadDir);
                }
                failed |= result != DownloadedInfoStatus.STATUS_DOWNLOADED;
                downloadId = failed ? -1 : info.pendingId;
                downloadingId = failed ? -1 : info.id;
            }
            return Result.success();
        } catch (IOException | InterruptedException e) {
            Logger.w(TAG, String.format("DownloadWorker.doWork@download interrupted, retry later|uuid=%s", id), e);
            return Result.retry();
        }
    }

    /**
     * Downloads one file to its path, from the length of the partial file on. Returns STATUS_DOWNLOADED when the file
     * is complete (a 416 answer too: the partial file already holds every byte), STATUS_FAILED when the server refuses
     * it, STATUS_CANCELED when the coordinator is canceled (the partial file is deleted when the coordinator row asks
     * for it), and null when the coordinator is paused.
     */
    private DownloadedInfoStatus download(Context ctx, AzureDownloadsManager manager, DownloadingInfo info) throws IOException, InterruptedException {
        final File file = new File(info.downloadDir);
        long downloaded = file.length();
        final HttpURLConnection connection = (HttpURLConnection) new URL(info.downloadURL).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
        Pair<DownloadCoordinatorInfoStatus, Boolean> status = new Pair<>(DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING, false);
        try {
            final int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                if (code == HttpURLConnection.HTTP_OK) {
                    // 服务器不支持断点续传, 从头下载
                    downloaded = 0;
                }
                final long length = connection.getContentLengthLong();
                final long contentLength = length < 0 ? -1L : downloaded + length;
                update(ctx, info, new Data.Builder().putLong("content_length", contentLength).build());
                final File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }

                final long limit = manager.downloadLimitSpeed.get();
                final byte[] buffer = new byte[(int) (limit > 0 && limit < BUFFER_SIZE ? limit : BUFFER_SIZE)];
                try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(downloaded);
                    out.seek(downloaded);
                    long windowStart = System.currentTimeMillis(), windowBytes = 0, lastPoll = 0;
                    int len = 0;
                    while (status.first == DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloaded += len;
                        windowBytes += len;
                        // 限速: 一秒内已下载 downloadLimitSpeed 字节时, 等到这一秒结束
                        if (limit > 0 && windowBytes >= limit) {
                            long rest = 1000L - (System.currentTimeMillis() - windowStart);
                            if (rest > 0) {
                                Thread.sleep(rest);
                            }
                            windowStart = System.currentTimeMillis();
                            windowBytes = 0;
                        }
                        if (System.currentTimeMillis() - lastPoll >= POLL_INTERVAL_MS) {
                            lastPoll = System.currentTimeMillis();
                            status = progress(ctx, manager, info, downloaded);
                        }
                    }
                    if (len == -1) {
                        if (contentLength >= 0 && downloaded < contentLength) {
                            throw new IOException("connection closed before the end of the file");
                        }
                        status = progress(ctx, manager, info, downloaded);
                    }
                }
            } else if (code != 416) {
                Logger.e(TAG, String.format("DownloadWorker.download@http error|download_url=%s|code=%d", info.downloadURL, code));
                return DownloadedInfoStatus.STATUS_FAILED;
            }
        } finally {
            connection.disconnect();
        }

        if (status.first == DownloadCoordinatorInfoStatus.STATUS_PAUSED) {
            return null;
        }
        if (status.first == DownloadCoordinatorInfoStatus.STATUS_CANCELED) {
            if (status.second) {
                file.delete();
            }
            return DownloadedInfoStatus.STATUS_CANCELED;
        }
        return DownloadedInfoStatus.STATUS_DOWNLOADED;
    }

    /**
     * Stores the downloaded length (the manager turns it into the progress callback), shows the notification and
     * returns the coordinator's status with its clean_downloading_file flag.
     */
    private Pair<DownloadCoordinatorInfoStatus, Boolean> progress(Context ctx, AzureDownloadsManager manager, DownloadingInfo info, long downloaded) throws InterruptedException {
        update(ctx, info, new Data.Builder().putLong("downloaded_length", downloaded).build());
        if (!manager.foregroundInfoDisabled.get()) {
            // the files finished before this one, plus this one's bytes, read now on this thread
            final long done = manager.getDownloadedTotalLength() + downloaded;
            manager.getNotificationExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    showNotification(ctx, manager, done);
                }
            });
        }
        return await(new Call<Pair<DownloadCoordinatorInfoStatus, Boolean>>() {
            @Override
            public void run(Callback<Pair<DownloadCoordinatorInfoStatus, Boolean>> callback) {
                manager.queryDownloadCoordinatorInfoStatus(ctx, getId(), info.pendingId, info.id, callback);
            }
        });
    }

    private void update(Context ctx, DownloadingInfo info, Data data) throws InterruptedException {
        await(new Call<Pair<Data, Boolean>>() {
            @Override
            public void run(Callback<Pair<Data, Boolean>> callback) {
                AzureDownloadsManager.getInstance().updateDownloadingInfo(ctx, info.pendingId, info.id, data, callback);
            }
        });
    }

    /**
     * The foreground notification, the way the offline DownloadService shows it: strategy 0 shows the progress of the
     * expected total, strategy 1 scales it to the target progress, any other strategy shows none.
     */
    private void showNotification(Context ctx, AzureDownloadsManager manager, long done) {
        final int strategy = manager.notifyStrategy.get();
        if ((strategy != 0 && strategy != 1) || !manager.areNotificationsEnabled(ctx)) {
            return;
        }
        try {
            final long expect = manager.expectDownloadTotalLength.get();
            int percent = expect > 0 ? (int) (done * 100 / expect) : 0;
            if (strategy == 1) {
                percent = percent * manager.notifyTargetProgress.get() / 100;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "fennolor-workdownload-notification-channel", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableVibration(false);
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            final int resId = ctx.getResources().getIdentifier("downloading_progress", "string", ctx.getPackageName());
            final String title = String.format(resId != 0 ? ctx.getString(resId) : "Downloading %s mb", Long.toString(expect / 1024 / 1024));
            final Notification notification = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setContentText(percent + "%")
                    .setProgress(100, percent, false).setOngoing(true).build();
            setForegroundAsync(new ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC));
        } catch (Throwable throwable) {
            Logger.e(TAG, "DownloadWorker.showNotification@show notification failed", throwable);
        }
    }
}
