/*
 * States of a download in progress, each paired with its integer code, 1 to 4.
 */
package com.fennolor.work.download.db;

/**
 * 帮助处理 DownloadingInfo 的状态。
 */
public enum DownloadingInfoStatus {
    STATUS_DOWNLOADING(1),
    STATUS_DOWNLOADED(2),
    STATUS_FAILED(3),
    STATUS_CANCELED(4);

    public final int code;

    DownloadingInfoStatus(int code) {
        this.code = code;
    }
}
