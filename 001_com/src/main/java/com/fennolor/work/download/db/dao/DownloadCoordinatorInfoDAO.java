/*
 * Declares the database operations for a single coordinator record. Every update and read targets
 * only the row with id 1, so insert must create that row first; until then the updates change
 * nothing and get returns nothing.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;

@Dao
public interface DownloadCoordinatorInfoDAO {


    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(DownloadCoordinatorInfo downloadCoordinatorInfo);

    @Query("UPDATE download_coordinator_info SET status=:status WHERE id=1")
    int updateStatus(int status);

    @Query("UPDATE download_coordinator_info SET download_total_length=:totalLength WHERE id=1")
    int updateDownloadTotalLength(long totalLength);

    @Query("UPDATE download_coordinator_info SET downloaded_total_length=:bytes WHERE id=1")
    int updateDownloadedTotalLength(long bytes);

    /**
     * Sets the status and zeroes both length counters in one statement, so the three columns
     * always change together.
     */
    @Query("UPDATE download_coordinator_info SET status=:status, download_total_length=0, downloaded_total_length=0 WHERE id=1")
    int cancelDownload(int status);


    @Query("UPDATE download_coordinator_info SET download_total_length=0, downloaded_total_length=0 WHERE id=1")
    int resetTotalLength();

    @Query("SELECT * FROM download_coordinator_info WHERE id=1")
    DownloadCoordinatorInfo get();


}
