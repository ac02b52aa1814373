/*
 * Holds one aggregate download record: an overall status code, a flag for clearing the in-progress
 * file, and total and downloaded byte counts, with toString for logging.
 */
package com.fennolor.work.download.db.entities;

import com.fennolor.work.download.db.DownloadCoordinatorInfoStatus;

public class DownloadCoordinatorInfo {

    public static final int KEY = 1;

    /**
     * @see DownloadCoordinatorInfoStatus
     */
    public int status = DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING.code;

    public boolean cleanDownloadingFile = true;

    public long downloadTotalLength = 0;

    public long downloadedTotalLength = 0;

    /**
     * Defaults to KEY, so a new record starts with id 1.
     */
    public int id = KEY;

    @Override
    public String toString() {
        return "DownloadCoordinatorInfo {" +
                "id=" + id +
                ", status=" + status +
                ", clean_downloading_file=" + cleanDownloadingFile +
                ", download_total_length=" + downloadTotalLength +
                ", downloaded_total_length=" + downloadedTotalLength +
                "}";
    }
}
