/*
 * Declares operations on the downloaded_info table: insert, and delete and lookup by id; a full
 * listing and a row count; and a search that must match URL, directory and both codes at once.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadedInfo;

import java.util.List;

@Dao
public interface DownloadedInfoDAO {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(DownloadedInfo downloadedInfo);

    @Query("DELETE FROM downloaded_info WHERE id = :id")
    int deleteById(int id);

    @Query("SELECT * FROM downloaded_info")
    List<DownloadedInfo> getAll();

    @Query("SELECT count(*) FROM downloaded_info")
    int getCount();

    /**
     * The implementation binds the placeholders in the order they appear in this query, not in the
     * order of the parameters.
     */
    @Query("SELECT * FROM downloaded_info WHERE download_url_code=:urlCode AND download_dir_code=:dirCode AND download_url=:url AND download_dir=:dir")
    List<DownloadedInfo> get(String url, int urlCode, String dir, String dirCode);

    @Query("SELECT * FROM downloaded_info WHERE id = :id")
    DownloadedInfo getById(int id);

}
