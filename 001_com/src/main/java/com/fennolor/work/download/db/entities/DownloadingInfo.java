/*
 * Record of a download in progress, created from a PendingDownloadInfo, and holding the worker's
 * UUID halves, a content length and the bytes received so far.
 */
package com.fennolor.work.download.db.entities;

import com.fennolor.work.download.db.DownloadingInfoStatus;

import java.util.UUID;

public class DownloadingInfo {
    public int id;

    public String downloadURL;

    public int downloadURLCode;

    public String downloadDir;

    public int downloadDirCode;

    public int pendingId;

    public long workerIdLeastSigBits;

    public long workerIdMostSigBits;

    public long contentLength;

    /**
     * Bytes received so far; it is not copied into DownloadedInfo, which keeps only contentLength.
     */
    public long downloadedLength;

    /**
     * @see DownloadingInfoStatus
     */
    public int status;

    /**
     * @see PendingDownloadInfo#length
     */
    public long length;

    public DownloadingInfo() {
    }

    /**
     * Starts a record from a queued request: copies URL, directory, their codes and length, keeps
     * the pending id, and marks it downloading; id, both worker id halves, contentLength and
     * downloadedLength stay 0.
     */
    public DownloadingInfo(PendingDownloadInfo pendingDownloadInfo) {
        downloadURL = pendingDownloadInfo.downloadURL;
        downloadURLCode = pendingDownloadInfo.downloadURLCode;
        downloadDir = pendingDownloadInfo.downloadDir;
        downloadDirCode = pendingDownloadInfo.downloadDirCode;
        pendingId = pendingDownloadInfo.id;
        status = DownloadingInfoStatus.STATUS_DOWNLOADING.code;
        length = pendingDownloadInfo.length;
    }

    @Override
    public String toString() {
        return "DownloadingInfo {" +
                "id=" + id +
                ", download_url=" + downloadURL +
                ", download_url_code=" + downloadURLCode +
                ", download_dir=" + downloadDir +
                ", download_dir_code=" + downloadDirCode +
                ", pending_id=" + pendingId +
                ", worker_id=" + new UUID(workerIdMostSigBits, workerIdLeastSigBits) +
                ", content_length=" + contentLength +
                ", downloaded_length=" + downloadedLength +
                ", status=" + status +
                ", length=" + length +
                "}";
    }
}
