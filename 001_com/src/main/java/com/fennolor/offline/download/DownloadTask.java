/*
 * Downloads one URL into a local file on a background thread, resuming from the bytes the file
 * already holds and throttling how fast it writes. doInBackground repeats a failed attempt with
 * growing waits. Each attempt first asks the server for the full length, then requests only the
 * missing bytes with a Range header. The worker publishes progress as fractions, onProgressUpdate
 * turns them into byte counts on the main thread, and onPostExecute routes the final status to the
 * listener. Pause and cancel flags are set from outside and checked between reads, and a finished
 * download adds its length to the binder's running total.
 */
package com.fennolor.offline.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<String, Float, Integer> {

    //下载成功
    public static final int TYPE_SUCCESS = 0;
    //下载失败
    public static final int TYPE_FAILED = 1;
    // 暂停下载
    public static final int TYPE_PAUSED = 2;
    // 取消下载
    public static final int TYPE_CANCELED = 3;
    // 已下载完成，忽略本次下载
    public static final int TYPE_IGNORE = 4;

    private DownloadListener listener;

    private DownloadService.DownloadBinder mDownloadBinder;
    private float lastProgress;
    private boolean isCanceled = false;
    private boolean isCleanDownloadingFile = true;
    private boolean isSuccess = false;
    private boolean isPaused = false;
    /**
     * Used only to turn progress fractions into byte counts in onProgressUpdate, and the
     * constructor always replaces this default.
     */
    private long downloadTotalLength = 1024 * 1024 * 100; //下载任务总大小，用于按进度换算已下载字节数
    /**
     * Also sets the size of the read buffer, so a single read can return up to this many bytes.
     */
    private long downloadLimitSpeed = 1024 * 1024 * 4;// 控制下载速度 单位B

    private final int MAX_RETRY_COUNT = 3;
    /**
     * Waits in milliseconds before retries one to three, indexed by retryCount - 1, so the array
     * must have MAX_RETRY_COUNT entries.
     */
    private final int RETRY_TIMES[] = new int[]{1000, 2000, 4000};
    private int retryCount = 0;

    public DownloadTask(DownloadListener listener, long totalLength, long downloadLimitSpeed, DownloadService.DownloadBinder downloadBinder) {
        this.listener = listener;
        // A length of zero or less becomes 1 GiB, which keeps the progress-to-bytes conversion
        // from collapsing to zero.
        this.downloadTotalLength = totalLength <= 0 ? 1024 * 1024 * 1024 : totalLength;
        this.downloadLimitSpeed = downloadLimitSpeed;
        mDownloadBinder = downloadBinder;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String url = params[0];
        String downloadPath = params[1];

        Integer result = 0;
        while (true) {
            result = doDownloadWorkOnce(url, downloadPath);
            // Any result other than TYPE_FAILED ends the loop at once. Failures wait 1000, 2000
            // and then 4000 ms, and the fourth failure makes retryCount 4, which is above 3, so
            // there are at most four attempts.
            if (result != TYPE_FAILED || ++retryCount > MAX_RETRY_COUNT) {
                break;
            }
            try {
                Thread.sleep(RETRY_TIMES[retryCount-1]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("ZLOfflineDownload", "ready to begin new download after fail " + Integer.toString(retryCount));
        }

        return result;
    }

    private Integer doDownloadWorkOnce(String url, String downloadPath) {
        long downloadedLength = 0;

        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        File file = null;
        String downloadUrl = url;
        String directory = downloadPath;
        try {
            // The name keeps its leading '/' so it can be appended to the directory. A URL without
            // '/' throws here, and the attempt ends as failed.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            if (downloadPath.isEmpty()) {
                directory =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            }

            // The test looks at downloadPath, not directory. A dot after the last slash means the
            // path is already a file, so "/sdcard/pack/data.obb" is used as is, while
            // "/sdcard/pack" becomes "/sdcard/pack/data.obb" for a URL ending in "/data.obb".
            int lastSlashIndex = downloadPath.lastIndexOf('/');
            int lastPointIndex = downloadPath.lastIndexOf('.');
            String downloadFilePath = -1 == lastPointIndex || lastPointIndex < lastSlashIndex ? directory + fileName : directory;
            file = new File(downloadFilePath);
            // The size of an existing partial file becomes the offset to resume from.
            if (file.exists()) {
                downloadedLength = file.length();
            }  else if (isSuccess) {
                Log.i("ZLOfflineDownload", "ignore already downloaded: " + downloadUrl);
                return TYPE_IGNORE;
            }

            long contentLength = getContentLength(url);
            // getContentLength returns zero for an error status, so that counts as a failed
            // attempt. A file that already matches the length is counted and reported as a success
            // without downloading anything.
            if (contentLength == 0) {
                return TYPE_FAILED;
            } else if (contentLength == downloadedLength) {
                mDownloadBinder.downloadedTotalLength = mDownloadBinder.downloadedTotalLength + contentLength;
                isSuccess = true;
                return TYPE_SUCCESS;
            }

            //取得当前下载进度
            lastProgress = downloadedLength / (float) contentLength;

            OkHttpClient client = new OkHttpClient();
            // HTTP header names ignore case, and the open-ended "bytes=N-" asks for everything
            // from offset N.
            Request request = new Request.Builder()
                    //断点下载，指定从哪个字节开始下载
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            // An error status is a failed attempt: its body is not written into the file.
            if (response != null && !response.isSuccessful()) {
                response.body().close();
                return TYPE_FAILED;
            }
            if (response != null) {
                // A server that ignores the range answers 200 with the whole file, which is then
                // written from the start.
                if (response.code() != 206) {
                    downloadedLength = 0;
                }
                inputStream = response.body().byteStream();
                randomAccessFile = new RandomAccessFile(file, "rw");
                //从已下载字节开始继续写文件
                randomAccessFile.seek(downloadedLength);
                // The (int) cast assumes the speed limit fits in an int.
                byte[] bytes = new byte[(int)downloadLimitSpeed];
                int len = 0;
                long begin = System.currentTimeMillis();
                long lastReadMark = downloadedLength;
                while ((len = inputStream.read(bytes)) != -1) {
                    // The flags are checked after a read but before its bytes are written, so that
                    // read's data is dropped.
                    if (isCanceled) {
                        return TYPE_CANCELED;
                    } else if (isPaused) {
                        return TYPE_PAUSED;
                    } else {
                        downloadedLength += len;
                        randomAccessFile.write(bytes, 0, len);

                        // Once at least one limit's worth of bytes has been written since the last
                        // mark, the loop sleeps for the rest of the second. For example, 4 MiB
                        // written in 300 ms leads to a 700 ms sleep, which keeps the rate near the
                        // limit per second.
                        if (downloadedLength - lastReadMark >= (long)downloadLimitSpeed) {
                            long diff = System.currentTimeMillis() - begin;
                            if (diff < 1000) {
                                try {
                                    Thread.sleep(1000 - diff);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            begin = System.currentTimeMillis();
                            lastReadMark = downloadedLength;
                        }
                        float progress = downloadedLength / ((float)contentLength);
                        if (!isCanceled) {
                            publishProgress(progress);
                        }
                    }
                }
                response.body().close();
                // This adds the full length from getContentLength, not only the bytes fetched in
                // this attempt.
                mDownloadBinder.downloadedTotalLength = mDownloadBinder.downloadedTotalLength + contentLength;
                isSuccess = true;
                return TYPE_SUCCESS;
            }
        } catch (Exception e) {
            // Any exception falls through to TYPE_FAILED below, which makes doInBackground retry.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }

                // Only a cancel can delete the file. A pause keeps the partial file, so a later
                // task resumes from its length.
                if (isCanceled && isCleanDownloadingFile) {
                    if (null != file)
                        file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return TYPE_FAILED;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        float currentProgress = values[0];
        // Only a rise of more than 0.5% reaches the listener, and the difference since the last
        // report is scaled by the total. For example, going from 0.100 to 0.106 with a 100 MiB
        // total reports about 629,145 bytes.
        if (currentProgress > lastProgress + 0.005) {
            long downloaded = (long)((currentProgress - lastProgress) * (float)downloadTotalLength);
            listener.onProgress(currentProgress, downloaded);
            lastProgress = currentProgress;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // TYPE_IGNORE falls to the default case, so the listener hears nothing.
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_FAILED:
                listener.onFailed();
                break;
            default:
                break;
        }
    }

    public void cancelDownload() {
        cancelDownload(true);
    }

    public void cancelDownload(boolean cleanDownloadingFile) {
        isCleanDownloadingFile = cleanDownloadingFile;
        // The worker sees this at its next read, then closes the streams and, if asked, deletes
        // the file.
        isCanceled = true;
    }

    public void pauseDownload() {
        isPaused = true;
    }

    /**
     * Clearing the flag does not restart anything: if a read has already returned TYPE_PAUSED, the
     * task has ended. Only a pause not yet seen by the loop is undone.
     */
    public void resumeDownload() {
        listener.onResume();
        isPaused = false;
    }

    public long getDownloadTotalLength() {
        return downloadTotalLength;
    }

    public boolean isDownloadPaused() {
        return isPaused;
    }

    /**
     * Uses a plain GET with no range and closes the body without reading it. Only the declared
     * length is used, and any error status gives zero.
     */
    private long getContentLength(String downloadUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        Response response = client.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            //得到资源长度
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        }
        if (response != null) {
            response.body().close();
        }
        return 0;
    }
}
