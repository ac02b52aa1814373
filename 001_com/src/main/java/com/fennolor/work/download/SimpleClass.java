/*
 * Activity whose public methods forward to the AzureDownloadsManager singleton, except one that
 * installs the exception handler. Calls that need a context pass the application context, not the
 * activity. Setters write straight into the manager's shared atomic fields. Init, close, clear,
 * pause, resume and cancel return at once, and their callback results are only logged or dropped.
 * The add-task and has-task queries instead block the calling thread until the callback object is
 * notified, then report the value the callback recorded.
 */
package com.fennolor.work.download;

import android.app.Activity;
import android.content.Context;

import com.fennolor.work.download.db.Callback;

public class SimpleClass extends Activity {
    /**
     * Mutable holder lets an anonymous callback write a result that the enclosing method reads
     * afterwards. A captured local could not be used, since it must be effectively final.
     */
    public static class CallbackResult<R> {
        public R result = null;

        public CallbackResult(R result) {
            this.result = result;
        }
    }

    public void AndroidThunkJava_Init() {
        Context context = this.getApplicationContext();
        AzureDownloadsManager.getInstance().init(context, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean r) {
                Logger.i("ZLOfflineDownload", String.format("GameActivity.XXX@init azure downloads manager done|result=%b", r));
            }
        });
    }

    public void AndroidThunkJava_Close() {
        Context context = this.getApplicationContext();
        AzureDownloadsManager.getInstance().close(context, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean r) {
                Logger.i("ZLOfflineDownload", String.format("GameActivity.XXX@close azure downloads manager done|result=%b", r));
            }
        });
    }

    public void AndroidThunkJava_setNotifyStrategy(int notifyTypeId, String notifyParam) {
        // As the offline DownloadService reads them: strategy 1 takes its target progress from a plain number.
        AzureDownloadsManager.getInstance().notifyStrategy.set(notifyTypeId);
        // Example: "80" splits into one piece and sets target progress 80, while "10-90" splits
        // into two and leaves the target unchanged. The strategy id is stored either way. A single
        // non-numeric piece makes parseInt throw NumberFormatException to the caller.
        if (notifyTypeId == 1 && notifyParam != null && notifyParam.length() > 0 && notifyParam.split("-").length == 1) {
            AzureDownloadsManager.getInstance().notifyTargetProgress.set(Integer.parseInt(notifyParam));
        }
    }

    /**
     * Both values are only stored on the manager; nothing is checked or started here.
     */
    public void AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(long downloadTotalLength, long downloadLimitSpeed) {
        AzureDownloadsManager.getInstance().expectDownloadTotalLength.set(downloadTotalLength);
        AzureDownloadsManager.getInstance().downloadLimitSpeed.set(downloadLimitSpeed);
    }

    public void AndroidThunkJava_setForegroundInfoDisabled(boolean disabled) {
        AzureDownloadsManager.getInstance().foregroundInfoDisabled.set(disabled);
    }

    public void AndroidThunkJava_initIgnoreSpecificUncaughtExceptionHandler() {
        IgnoreSpecificUncaughtExceptionHandler.getInstance().init();
    }

    /**
     * Returns false unless the callback has set a result by the time the method returns.
     */
    public boolean AndroidThunkJava_AddDownloadTask(String url, String output_file_path, long expect_size) {
        final CallbackResult<Boolean> cr = new CallbackResult<>(false);
        Callback<Boolean> task_callback = new Callback<Boolean>() {
            @Override
            public void onResult(Boolean r) {
                cr.result = r;
            }
        };

        final Context context = this.getApplicationContext();
        int scheduledTimes = 0;
        // Runs at most three passes, with scheduledTimes at 0, 1 and 2. A normal return from wait
        // ends the loop; an exception from wait is logged and the task is added again on the next
        // pass.
        while (scheduledTimes++ < 3) {
            try {
                // The task is added while holding the callback's monitor, and wait releases that
                // monitor. So another thread that synchronizes on the callback to notify it can
                // enter only once this thread is waiting.
                synchronized (task_callback) {
                    AzureDownloadsManager.getInstance().addDownloadTask(context, url, output_file_path, expect_size, task_callback);

                    try {
                        task_callback.wait();
                        break;
                    } catch (Throwable t) {
                        Logger.w("ZLOfflineDownload", String.format("GameActivity.AndroidThunkJava_AddDownloadTask@wait error while adding download task|url=%s|output_file_path=%s|expect_size=%d",
                                url, output_file_path, expect_size), t);
                    }
                }
            } catch (Throwable t) {
                // A failure outside wait, such as addDownloadTask throwing, ends the retries at
                // once.
                Logger.w("ZLOfflineDownload", String.format("GameActivity.AndroidThunkJava_AddDownloadTask@add download task error|url=%s|output_file_path=%s|expect_size=%d",
                        url, output_file_path, expect_size), t);
                break;
            }
        }

        return cr.result;
    }

    public void AndroidThunkJava_ClearDownloadTask() {
        final Context context = this.getApplicationContext();
        // The empty callback discards the clear result.
        AzureDownloadsManager.getInstance().clearDownloadTask(context, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean r) {
            }
        });
    }

    // 是否已有离线下载任务
    public boolean AndroidThunkJava_hasOfflineDownloadTask() {
        // Same blocking pattern as adding a task: up to three waits, a retry only when wait itself
        // throws, and false if no result arrives.
        final CallbackResult<Boolean> cr = new CallbackResult<>(false);
        Callback<Boolean> task_callback = new Callback<Boolean>() {
            @Override
            public void onResult(Boolean r) {
                cr.result = r;
            }
        };

        final Context context = this.getApplicationContext();
        int scheduledTimes = 0;
        while (scheduledTimes++ < 3) {
            try {
                synchronized (task_callback) {
                    AzureDownloadsManager.getInstance().hasDownloadTask(context, task_callback);

                    try {
                        task_callback.wait();
                        break;
                    } catch (Throwable t) {
                        Logger.w("ZLOfflineDownload", "GameActivity.AndroidThunkJava_hasOfflineDownloadTask@wait error while querying whether there is a download task", t);
                    }
                }
            } catch (Throwable t) {
                Logger.w("ZLOfflineDownload", "GameActivity.AndroidThunkJava_hasOfflineDownloadTask@query whether there is a download task error", t);
                break;
            }
        }

        return cr.result;
    }

    // 暂停离线下载
    public void AndroidThunkJava_pauseOfflineDownload() {
        final Context context = this.getApplicationContext();
        AzureDownloadsManager.getInstance().pauseDownload(context);
    }

    // 恢复离线下载
    public void AndroidThunkJava_resumeOfflineDownload() {
        final Context context = this.getApplicationContext();
        AzureDownloadsManager.getInstance().resumeDownload(context);
    }

    // 取消离线下载
    public void AndroidThunkJava_cancelOfflineDownload(boolean clean_downloading_file) {
        final Context context = this.getApplicationContext();
        AzureDownloadsManager.getInstance().cancelDownload(context, clean_downloading_file);
    }

    // 设置无WiFi情况下是否可以下载
    public void AndroidThunkJava_setShouldDownloadWhenNoWifi(boolean enable){
        // Only sets the manager's flag; nothing is restarted here.
        AzureDownloadsManager.getInstance().shouldDownloadWhenNoWifi.set(enable);
    }
}
