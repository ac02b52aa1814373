/*
 * Outcome of a finished download, each with its integer code 1 to 3.
 */
package com.fennolor.work.download.db;

/**
 * 帮助处理 DownloadedInfo 的状态。
 */
public enum DownloadedInfoStatus {
    STATUS_DOWNLOADED(1),
    STATUS_FAILED(2),
    STATUS_CANCELED(3);

    public final int code;

    DownloadedInfoStatus(int code) {
        this.code = code;
    }
}
