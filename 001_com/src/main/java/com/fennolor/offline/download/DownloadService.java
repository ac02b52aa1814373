/*
 * Runs queued file downloads as an Android bound service and reports each stage to native code
 * through the three native callbacks. Callers use the DownloadBinder to add files: the first one
 * starts a DownloadTask at once and later ones wait in downloadQueue. MyDownloadListener receives
 * the task's events, moves the shared byte counters forward, updates notification 1 and, on
 * success, starts the next queued file. NetworkReceiver pauses the task when Wi-Fi is lost and
 * downloading without it is not allowed, and restarts a paused task when the network allows it
 * again.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadService extends Service {

    /**
     * The running task, or null when none is running. Success, cancel and failure set it back to
     * null, and startDownload only creates a new task while it is null.
     */
    private DownloadTask downloadTask;

    /**
     * One queued file: its URL, its local path and the size handed to the space check and to
     * DownloadTask once it is started.
     */
    class DownloadInfo {

        private String downloadUrl;

        private String downloadDirectory;

        private long expectDownloadSize;

        public DownloadInfo(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
            this.downloadUrl = downloadUrl;
            this.downloadDirectory = downloadDirectory;
            this.expectDownloadSize = expectDownloadSize;
        }

    };

    private Queue<DownloadInfo> downloadQueue = new LinkedList<>();

    /**
     * Per-file listener that keeps that file's URL and path so the native per-file callbacks can
     * name it. Code -3 means resumed, 0 success, -2 paused and -4 canceled.
     */
    class MyDownloadListener implements DownloadListener {

        private String downloadUrl;

        private String downloadDirectory;

        public MyDownloadListener(String downloadUrl, String downloadDirectory) {
            this.downloadUrl = downloadUrl;
            this.downloadDirectory = downloadDirectory;
        }

        @Override
        public void onProgress(float progress, long downloadBytes) {
            // downloadBytes is added to a running total for all files, which AddDownloadTask
            // seeded with the bytes already on disk.
            alreadyDownloadTotalLength += downloadBytes;

            if (expectDownloadTotalLength != 0) {
                // The long division runs before the float conversion, so the percentage is
                // truncated. For example, 52428800 of 209715200 bytes gives 25.
                float percentProgress = alreadyDownloadTotalLength * 100 / expectDownloadTotalLength;

                String progress_msg = getResourceStringOrDefault(getPackageName(), "downloading_progress", "Downloading %s mb");
                // The title shows the total expected size in whole megabytes, for example
                // 209715200 bytes becomes "200".
                progress_msg = String.format(progress_msg, Long.toString(expectDownloadTotalLength / 1024 / 1024));
                pushNotify(progress_msg, (int)percentProgress);

                nativeOnDownloadProgressBack(downloadUrl, downloadDirectory, progress, percentProgress);
            }
        }

        @Override
        public void onResume() {
            Log.i("ZLOfflineDownload", "下载唤醒");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -3);
        }

        @Override
        public void onSuccess() {
            // Under the binder's lock, so a task added meanwhile is either queued before the poll
            // or started after the queue has been reported done.
            synchronized (mBinder) {
                downloadTask = null ;

                nativeOnDownloadCallBack(downloadUrl, downloadDirectory, 0);

                // The poll happens under the same lock that AddDownloadTask and ClearDownloadTask
                // use, which keeps queue access serialized.
                DownloadInfo nextInfo = mBinder.tryGetNextDownloadInfo();
                if (nextInfo != null) {
                    //开始下载队列里的下一个列表
                    mBinder.startDownload(nextInfo.downloadUrl, nextInfo.downloadDirectory, nextInfo.expectDownloadSize);
                } else {
                    // 下载成功时将前台服务通知关闭，并创建一个下载成功的通知
                    stopForeground(false);

                    String success_msg = "";
                    switch (notifyStrategy) {
                        // Only strategies 0 and 1 pick a message. pushNotify ignores every other
                        // strategy, so the empty default is never shown.
                        case 0:
                            success_msg = getResourceStringOrDefault(getPackageName(), "download_success", "Download Finish");
                            break;
                        case 1:
                            success_msg = getResourceStringOrDefault(getPackageName(), "download_target", "Please return to the game");
                            break;
                    }
                    pushNotify(success_msg, 100);
                    Log.i("ZLOfflineDownload", "下载成功");

                    nativeOnAllDownloadCallBack(0);
                    // The strategy goes back to plain progress once the whole queue is done, so
                    // the next batch must set it again. The counters are reset so the next batch
                    // starts from 0%.
                    notifyStrategy = 0;

                    alreadyDownloadTotalLength = 0;
                    expectDownloadTotalLength = 0;
                }
            }
        }

        @Override
        public void onFailed() {
            onTaskFailed();
        }

        @Override
        public void onPaused() {
            Log.i("ZLOfflineDownload", "下载暂停");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -2);
        }

        @Override
        public void onCanceled() {
            // Unlike success, cancel does not start a queued file, and stopForeground(true) also
            // removes the notification.
            downloadTask = null;
            stopForeground(true);
            Log.i("ZLOfflineDownload", "下载取消");


            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -4);
            nativeOnAllDownloadCallBack(-1);
        }

    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

            // Pauses only when off Wi-Fi and downloading without Wi-Fi is not allowed. Any other
            // case falls through to a possible resume.
            if (!isWifiConn() && !shouldDownloadWhenNoWifi) {
                    Log.i("ZLOfflineDownload", "not wifi, pause");

                if (mBinder != null && mBinder.hasDownloadTask()) {
                    String no_wifi_msg = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI");
                    // A progress of -1 leaves the notification without a progress bar.
                    pushNotify(no_wifi_msg, -1);

                    mBinder.pauseDownload();
                }
            } else {
                if (mBinder != null && mBinder.isDownloadTaskPaused()) {
                    Log.i("ZLOfflineDownload", "resume download");
                    mBinder.resumeDownload();
                }
            }
        }
    }

    /**
     * The binder handed out by onBind. Its synchronized blocks lock this instance, which is the
     * same object onSuccess locks as mBinder.
     */
    public class DownloadBinder extends Binder {
        /// 下载已经到达过的位置
        public long downloadedTotalLength = 0;

        public boolean hasDownloadTask() {
            return downloadTask != null;
        }

        public boolean isDownloadTaskPaused() {
            if (!hasDownloadTask()) {
                return false;
            }

            return downloadTask.isDownloadPaused();
        }

        /**
         * Needs free space of at least twice the expected size. For example, a 500 MB file needs
         * 1000 MB free. The space check runs even when a task is already running, and in that case
         * a passing check does nothing more.
         */
        public void startDownload(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
            long availableSpaceInBytes = getAvailableSpaceInBytes();
            long needSpace = 2 * expectDownloadSize;
            Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", availableSpaceInBytes, needSpace));
            if (availableSpaceInBytes < needSpace) {
                Log.i("ZLOfflineDownload", String.format("No enough space, free space is %d, need space %d", availableSpaceInBytes, needSpace));
                onTaskFailed();
                return;
            }

            if (downloadTask == null) {
                // The URL and path are stored on the service so that resumeDownload, onTaskFailed
                // and cancelDownload can use them later.
                DownloadService.this.downloadUrl = downloadUrl;
                DownloadService.this.downloadDirectory = downloadDirectory;

                listener = new MyDownloadListener(downloadUrl, downloadDirectory);
                // The speed limit is read when the task is built, so a later change only applies
                // to tasks created after it, including those created by a resume.
                downloadTask = new DownloadTask(listener, expectDownloadSize, downloadLimitSpeed, this);
                downloadTask.execute(downloadUrl, downloadDirectory);


                String start_msg = getResourceStringOrDefault(getPackageName(), "downloading", "Downloading");
                // The foreground notification uses id 1, which every later pushNotify replaces.
                startForeground(1, getNotification(start_msg, 0));
                Log.i("ZLOfflineDownload", "下载中...");
            }
        }

        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pauseDownload();
            }
        }

        /**
         * Resuming creates a new task instead of continuing the paused one. The paused task's
         * total length becomes the expected size, and the new task goes through the space check
         * again with the stored URL and path.
         */
        public void resumeDownload() {
            if (downloadTask != null) {
                if (!downloadTask.isDownloadPaused()) {
                    return;
                }

                long downloadTotalLength = downloadTask.getDownloadTotalLength();
                downloadTask = null;
                startDownload(downloadUrl, downloadDirectory, downloadTotalLength);
            }
        }

        /**
         * Cancel clears the counters and the queue first, so nothing queued can start afterwards.
         * With no running task, it reports -4 with empty strings and then -1 for the whole batch.
         */
        public void cancelDownload(boolean deleteFile) {
            downloadedTotalLength = 0;
            alreadyDownloadTotalLength = 0;
            expectDownloadTotalLength = 0;
            ClearDownloadTask();

            if (downloadTask != null) {
                downloadTask.cancelDownload(deleteFile);
            } else {
                nativeOnDownloadCallBack("", "", -4);
                nativeOnAllDownloadCallBack(-1);

                // A non-null downloadUrl shows that startDownload created a task in this service
                // instance, so a foreground notification may still exist.
                if (downloadUrl != null) {
                    getNotificationManager().cancel(1);
                    stopForeground(true);
                    Log.i("ZLOfflineDownload", "下载手动取消...");
                }
            }
        }

        /**
         * The expected total is overwritten here, while AddDownloadTask adds to it. Calling this
         * after the adds therefore replaces the sizes they added.
         */
        public void SetDownloadTotalLengthAndLimitSpeed(long totalDownloadLength, long limitSpeed) {
            expectDownloadTotalLength = totalDownloadLength;
            downloadLimitSpeed = limitSpeed;
        }

        public void ClearDownloadTask() {
            synchronized (this) {
                downloadQueue.clear();
                downloadedTotalLength = 0;
            }
        }

        /**
         * Each call adds its size to the expected total and adds the length already at the local
         * path to the downloaded total before it starts or queues the file. It always returns
         * true.
         */
        public boolean AddDownloadTask(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
            synchronized (this) {
                DownloadService.this.expectDownloadTotalLength += expectDownloadSize;


                /// 计算本地存在文件
                long downloadedLength = new File(downloadDirectory).length();
                DownloadService.this.alreadyDownloadTotalLength += downloadedLength;

                if (!hasDownloadTask()) {
                    startDownload(downloadUrl, downloadDirectory, expectDownloadSize);
                } else {
                    downloadQueue.offer(new DownloadInfo(downloadUrl, downloadDirectory, expectDownloadSize));
                }
            }

            return true;
        }

        public DownloadInfo tryGetNextDownloadInfo() {
            DownloadInfo result = null;
            synchronized (this) {
                result = downloadQueue.poll();
            }

            return result;
        }

        /**
         * For strategy 1, arg must be one integer with no "-". That integer becomes the scale for
         * pushNotify. For example, "50" makes 80% show as 40. An arg such as "50-60" splits into
         * two parts and is ignored, and a non-numeric part makes parseInt throw.
         */
        public void setNotifyStrategy(int strategy, String arg) {
            Log.i("ZLOfflineDownload", String.format("setNotifyStrategy: %d - %s", strategy, arg));
            notifyStrategy = strategy;
            if (strategy == 0 || arg == null || arg.length() < 1) {
                return;
            }

            String args[] = arg.split("-");
            switch (strategy) {
                case 1:
                    if (args.length == 1) {
                        targetProgress = Integer.parseInt(args[0]);
                    }
                    break;
            }
        }

        /**
         * 获取内存卡剩余空间
         *
         */
        public long getAvailableSpaceInBytes() {

            // Free bytes are available blocks times block size on the external storage root. For
            // example, 1000 blocks of 4096 bytes gives 4096000.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            long nAvailableBlock = statFs.getAvailableBlocksLong();// 获取SD卡剩余区块
            long nBlockSize = statFs.getBlockSizeLong();// 获取SD卡区块大小
            long nSDFreeSize = nAvailableBlock * nBlockSize;// 计算SD卡剩余容量
            return nSDFreeSize;
        }

        public void setShouldDownloadWhenNoWifi(boolean shouldDownload) {
            shouldDownloadWhenNoWifi = shouldDownload;
        }
    }

    private DownloadListener listener;



    private String downloadUrl;
    private String downloadDirectory;
    // 需要下载的总数
    public long expectDownloadTotalLength = 0;
    // 内存已经下载的总数
    public long alreadyDownloadTotalLength = 0;
    // 下载限速
    public long downloadLimitSpeed = 4 * 1024 * 1024;
    private int notifyStrategy;
    /**
     * Percentage that strategy 1 treats as full. It keeps its value after the strategy returns to
     * 0.
     */
    private int targetProgress = 100;

    private DownloadBinder mBinder = new DownloadBinder();

    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";
    private String sPref = WIFI;
    /**
     * Set from the network state in onCreate and from setShouldDownloadWhenNoWifi, and read by
     * NetworkReceiver.
     */
    private boolean shouldDownloadWhenNoWifi = false;



    private NetworkReceiver receiver = new NetworkReceiver();

    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "fennolor-offlinedownload-notification-channel";
    private static final String NOTIFICATION_CHANNEL_ID = "fennolor-offlinedownload-notification-channel-id";
    private static final String NOTIFICATION_GROUP_ID = "fennolor-offlinedownload-notification-group-id";
    /**
     * Static, so the notification channel is created at most once per process, the first time a
     * notification is built on Android O or later.
     */
    private static boolean bChannelExists = false;


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A service created off Wi-Fi may download on any network. One created on Wi-Fi pauses
        // when Wi-Fi is lost unless a caller changes this.
        shouldDownloadWhenNoWifi = !isWifiConn();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A fresh receiver is registered here, and onDestroy unregisters the same instance.
        receiver = new NetworkReceiver();
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public native void nativeOnDownloadCallBack(final String downloadUrl, final String downloadDirectory, int errorCode);

    public native void nativeOnAllDownloadCallBack(int errorCode);

    public native void nativeOnDownloadProgressBack(final String downloadUrl, final String downloadDirectory, float progress, float downloadPercent);

    /**
     * Strategy 0 shows the progress as given. Strategy 1 scales it, so 60 with a target of 50
     * becomes 30. Any other strategy posts nothing.
     */
    private void pushNotify(String msg, int progress) {
        switch (notifyStrategy) {
            case 0:
                break;
            case 1:
                progress = progress * targetProgress / 100;
                break;
            default:
                return;
        }


        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(1, getNotification(msg, progress));
    }

    private Notification getNotification(String title, int progress) {
        Intent intent = new Intent(this, GameActivity.class);
        // On Android S and later the PendingIntent is marked immutable, and on earlier versions it
        // uses FLAG_UPDATE_CURRENT.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download));
        builder.setContentIntent(pi);

        builder.setContentTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !bChannelExists) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
            bChannelExists = true;
        }

        // A progress of 0 or less leaves out both the percentage text and the bar, so start, pause
        // and failure notifications show only the title.
        if (progress > 0) {
            builder.setContentText(progress + "%");
            builder.setProgress(100, progress, false);
        }

        return builder.build();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private int getResourceId(String name, String defType, String defPackage) {
        try {
            // getIdentifier returns 0 when no resource of that name exists, and an exception maps
            // to -1.
            return getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private String getResourceStringOrDefault(String packageName, String resourceName, String defaultString) {
        int resId = getResourceId(resourceName, "string", packageName);
        // Both the 0 and -1 results fall below 1 here, so a missing resource falls back to the
        // default English text.
        return resId >= 1 ? getString(resId) : defaultString;
    }

    private boolean isWifiConn() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // Only an active network of Wi-Fi type counts. No network at all counts as not Wi-Fi.
        if ((mNetworkInfo != null) && (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used both for task failures and for a failed space check. It reports -1 for the file and -2
     * for the batch, but it leaves the queue and the counters as they are.
     */
    private void onTaskFailed() {
        downloadTask = null;
        stopForeground(true);
        String fail_msg = getResourceStringOrDefault(getPackageName(), "download_fail", "Download Fail");
        pushNotify(fail_msg, -1);
        Log.i("ZLOfflineDownload", "下载失败");

        nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -1);
        nativeOnAllDownloadCallBack(-2);

    }
}
