/*
 * Declares operations on the downloading_info table, where each single-row delete, lookup and
 * update is keyed by pend_id. Each update returns the number of rows changed, which is 0 when no
 * row has that pend_id.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.util.List;

@Dao
public interface DownloadingInfoDAO {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(DownloadingInfo downloadingInfo);

    @Query("DELETE FROM downloading_info WHERE pend_id = :id")
    int deleteById(int id);

    @Query("DELETE FROM downloading_info")
    int deleteAll();

    @Query("SELECT * FROM downloading_info")
    List<DownloadingInfo> getAll();

    @Query("SELECT count(*) FROM downloading_info")
    int getCount();

    @Query("SELECT * FROM downloading_info WHERE pend_id = :id")
    DownloadingInfo getById(int id);


    /**
     * Sorts by pend_id in ascending order and takes one row, so the entry with the smallest
     * pend_id is the one returned.
     */
    @Query("SELECT * FROM downloading_info ORDER BY pend_id ASC LIMIT 1")
    DownloadingInfo getFirst();
    @Query("UPDATE downloading_info SET status=:status WHERE pend_id = :id")
    int updateStatus(int id, int status);


    @Query("UPDATE downloading_info SET content_length=:contentLength WHERE pend_id = :id")
    int updateContentLength(int id, long contentLength);


    @Query("UPDATE downloading_info SET length=:length WHERE pend_id = :id")
    int updateDownloadedLength(int id, long length);


    /**
     * Writes both halves of the worker id in one statement, so they are always updated together.
     */
    @Query("UPDATE downloading_info SET worker_id_least_sig_bits=:workerIdLeastSigBits,worker_id_most_sig_bits=:workerIdMostSigBits  WHERE pend_id = :id")
    int updateWorkerId(int id,long workerIdLeastSigBits,long workerIdMostSigBits);
}
