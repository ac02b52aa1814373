/*
 * Record of a finished download, built from a DownloadingInfo when that download ends; it keeps
 * the URL, directory, both earlier ids, the worker UUID split into two longs, and a final status
 * reduced to failed, canceled or downloaded.
 */
package com.fennolor.work.download.db.entities;

import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.DownloadingInfoStatus;

import java.util.UUID;

public class DownloadedInfo {
    public int id;

    public String downloadURL;

    public int downloadURLCode;

    public String downloadDir;

    public int downloadDirCode;

    public int pendingId;

    public int downloadingId;

    /**
     * The worker UUID is stored as its two 64-bit halves; toString rejoins them with the most
     * significant half first.
     */
    public long workerIdLeastSigBits;

    public long workerIdMostSigBits;

    public long contentLength;

    /**
     * @see DownloadedInfoStatus
     */
    public int status;

    /**
     * @see PendingDownloadInfo#length
     */
    public long length;

    public DownloadedInfo() {
    }

    /**
     * Copies every shared field except id and downloadedLength; id stays 0 here, while the
     * source's id is kept as downloadingId.
     */
    public DownloadedInfo(DownloadingInfo downloadingInfo) {
        downloadURL = downloadingInfo.downloadURL;
        downloadURLCode = downloadingInfo.downloadURLCode;
        downloadDir = downloadingInfo.downloadDir;
        downloadDirCode = downloadingInfo.downloadDirCode;
        pendingId = downloadingInfo.pendingId;
        downloadingId = downloadingInfo.id;
        workerIdLeastSigBits = downloadingInfo.workerIdLeastSigBits;
        workerIdMostSigBits = downloadingInfo.workerIdMostSigBits;
        contentLength = downloadingInfo.contentLength;
        // Any source status other than failed, canceled or downloaded, for example one still
        // marked downloading, is recorded as failed, so the result never holds a running state.
        int status;
        if (downloadingInfo.status == DownloadingInfoStatus.STATUS_FAILED.code) {
            status = DownloadedInfoStatus.STATUS_FAILED.code;
        } else if (downloadingInfo.status == DownloadingInfoStatus.STATUS_CANCELED.code) {
            status = DownloadedInfoStatus.STATUS_CANCELED.code;
        } else if (downloadingInfo.status == DownloadingInfoStatus.STATUS_DOWNLOADED.code) {
            status = DownloadedInfoStatus.STATUS_DOWNLOADED.code;
        } else {
            status = DownloadedInfoStatus.STATUS_FAILED.code;
        }
        this.status = status;
        // Length is carried over unchanged from the pending request through the downloading
        // record.
        length = downloadingInfo.length;
    }

    @Override
    public String toString() {
        return "DownloadedInfo {" +
                "id=" + id +
                ", download_url=" + downloadURL +
                ", download_url_code=" + downloadURLCode +
                ", download_dir=" + downloadDir +
                ", download_dir_code=" + downloadDirCode +
                ", pending_id=" + pendingId +
                ", downloading_id=" + downloadingId +
                ", worker_id=" + new UUID(workerIdMostSigBits, workerIdLeastSigBits) +
                ", content_length=" + contentLength +
                ", status=" + status +
                ", length=" + length +
                "}";
    }
}
