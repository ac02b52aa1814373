/*
 * Queued download request holding the URL, target directory, their codes and a length; its id
 * becomes pendingId in the DownloadingInfo built from it, which also copies the URL, directory and
 * length.
 */
package com.fennolor.work.download.db.entities;

public class PendingDownloadInfo {
    public int id;

    public String downloadURL;

    public int downloadURLCode;

    public String downloadDir;

    public int downloadDirCode;

    public int downloadingId;

    public long length;

    @Override
    public String toString() {
        return "PendingDownloadInfo {" +
                "id=" + id +
                ", download_url=" + downloadURL +
                ", download_url_code=" + downloadURLCode +
                ", download_dir=" + downloadDir +
                ", download_dir_code=" + downloadDirCode +
                ", downloading_id=" + downloadingId +
                ", length=" + length +
                "}";
    }
}
