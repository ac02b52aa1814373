package com.fennolor.offline.download;

/**
 * What a DownloadTask reports to its DownloadService.
 */
public interface DownloadListener {

    void onProgress(float progress, long downloadBytes);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();

    void onResume();
}
