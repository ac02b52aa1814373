/*
 * Defines the storage contract for queued downloads: adding and removing rows, finding them by key
 * or by URL, directory and tag, counting them, and linking a pending row to a downloading row's
 * id.
 */
package com.fennolor.work.download.db.dao;

import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.List;

/**
 * 等待下载任务信息DAO
 */
public interface PendingDownloadInfoDAO {
    long insert(PendingDownloadInfo pendingInfo);
    int deleteById(int id);
    int deleteAll();
    List<PendingDownloadInfo> get(String downloadURL, int downloadURLCode, String downloadDir, String tag);
    PendingDownloadInfo getFirst();
    int getCount();
    List<PendingDownloadInfo> getAll();
    PendingDownloadInfo getById(int pendingId);
    int updateDownloadingId(int pendingId, int downloadingId);
}
