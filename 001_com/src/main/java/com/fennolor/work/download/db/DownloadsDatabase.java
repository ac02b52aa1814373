/*
 * Abstract Room database that declares one accessor for each of the four download tables.
 * DownloadsDatabase_Impl implements each accessor by creating its DAO lazily, once per database
 * instance, and then reusing it.
 */
package com.fennolor.work.download.db;

import androidx.room.RoomDatabase;

import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;

/*
DownloadsDatabase：
数据库存储的总入口，通过抽象方法 xxxDao() 来返回各个业务层的 Dao。
 */
public abstract class DownloadsDatabase extends RoomDatabase {
    public abstract PendingDownloadInfoDAO pendingDownloadInfoDao();

    public abstract DownloadingInfoDAO downloadingInfoDao();

    public abstract DownloadedInfoDAO downloadedInfoDao();

    public abstract DownloadCoordinatorInfoDAO downloadCoordinatorInfoDao();

}
