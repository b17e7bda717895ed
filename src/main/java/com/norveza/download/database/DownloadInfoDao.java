package com.norveza.download.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的存取：任务的主记录和分块下载的块记录，键为用户、书籍、下载类型和下载 key
 */
public class DownloadInfoDao {

    private static final String TAG = "DownloadInfoDao";

    private static DownloadInfoDao mInstance;

    private final RuntimeExceptionDao<DownloadInfo, Integer> mDao;

    public static synchronized DownloadInfoDao getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadInfoDao();
        }
        return mInstance;
    }

    private DownloadInfoDao() {
        mDao = NorvezaDatabaseHelper.getHelper(AppContextHolder.getApplication())
                .getRuntimeExceptionDao(DownloadInfo.class);
    }

    private Where<DownloadInfo, Integer> whereTask(Where<DownloadInfo, Integer> where, String uid, String bid,
                                                   int downloadType, String downloadKey, int recordType)
            throws SQLException {
        where.eq("user_id", uid).and().eq("book_id", bid).and().eq("download_type", downloadType)
                .and().eq("record_type", recordType);
        if (downloadKey == null) {
            where.and().isNull("download_key");
        } else {
            where.and().eq("download_key", downloadKey);
        }
        return where;
    }

    /**
     * 任务的主记录，没有或查询失败时为 null
     */
    public DownloadInfo getDownloadInfo(String uid, String bid, int downloadType, String downloadKey) {
        try {
            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            whereTask(builder.where(), uid, bid, downloadType, downloadKey, DownloadInfo.RECORD_MAIN);
            return builder.queryForFirst();
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 用户的全部任务主记录，新建的在前
     */
    public List<DownloadInfo> getAllDownloadInfo(String uid) {
        try {
            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            builder.where().eq("user_id", uid).and().eq("record_type", DownloadInfo.RECORD_MAIN);
            builder.orderBy("create_time", false);
            return builder.query();
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 用户某本书的全部任务主记录，新建的在前
     */
    public List<DownloadInfo> getAllDownloadInfo(String uid, String bid) {
        try {
            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            builder.where().eq("user_id", uid).and().eq("book_id", bid)
                    .and().eq("record_type", DownloadInfo.RECORD_MAIN);
            builder.orderBy("create_time", false);
            return builder.query();
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 任务的块记录。还没有时先补上主记录，再把 [0, totalLength) 均分为 threadCount 块各建一条
     */
    public List<DownloadInfo> getAllDownloadThreadInfo(String uid, String bid, int downloadType, String downloadKey,
                                                       String bookName, String bookDetails, String fileUrl,
                                                       int totalLength, int threadCount, String downloadPath) {
        try {
            DownloadInfo main = getDownloadInfo(uid, bid, downloadType, downloadKey);
            if (main == null) {
                main = newRecord(uid, bid, downloadType, downloadKey, DownloadInfo.RECORD_MAIN);
                main.setDownloadFilePath(downloadPath);
                save(main);
            }
            main.setBookName(bookName);
            main.setDownloadDetails(bookDetails);
            main.setFileUrl(fileUrl);
            main.setFileTotalSize(totalLength);
            mDao.update(main);

            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            whereTask(builder.where(), uid, bid, downloadType, downloadKey, DownloadInfo.RECORD_BLOCK);
            builder.orderBy("pos_start", true);
            List<DownloadInfo> blocks = builder.query();
            if (blocks.isEmpty() && totalLength > 0) {
                int count = Math.max(1, threadCount);
                int blockSize = (totalLength + count - 1) / count;
                for (int start = 0; start < totalLength; start += blockSize) {
                    DownloadInfo block = newRecord(uid, bid, downloadType, downloadKey, DownloadInfo.RECORD_BLOCK);
                    block.setBookName(bookName);
                    block.setFileUrl(fileUrl);
                    block.setDownloadFilePath(downloadPath);
                    block.setPosStart(start);
                    block.setPosEnd(Math.min(start + blockSize, totalLength) - 1);
                    save(block);
                    blocks.add(block);
                }
            }
            return blocks;
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
            return null;
        }
    }

    private DownloadInfo newRecord(String uid, String bid, int downloadType, String downloadKey, int recordType) {
        DownloadInfo info = new DownloadInfo();
        info.setUserId(uid);
        info.setBookId(bid);
        info.setDownloadType(downloadType);
        info.setDownloadKey(downloadKey);
        info.setRecordType(recordType);
        return info;
    }

    public void save(DownloadInfo info) {
        if (info.getCreateTime() == 0) {
            info.setCreateTime(System.currentTimeMillis());
        }
        mDao.create(info);
    }

    public void update(DownloadInfo info) {
        mDao.update(info);
    }

    /**
     * 写回任务主记录的状态和进度
     */
    public void updateNorveZaBookCatalog(DownloadInfo info) {
        mDao.update(info);
    }

    /**
     * 改任务主记录的下载状态
     */
    public void update(String uid, String bid, int downloadType, int downloadStatus, String downloadKey) {
        try {
            UpdateBuilder<DownloadInfo, Integer> builder = mDao.updateBuilder();
            whereTask(builder.where(), uid, bid, downloadType, downloadKey, DownloadInfo.RECORD_MAIN);
            builder.updateColumnValue("download_status", downloadStatus);
            builder.update();
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 删除任务的主记录和块记录
     */
    public void deleteDownloadInfo(String uid, String bid, int downloadType, String downloadKey) {
        try {
            for (int recordType : new int[]{DownloadInfo.RECORD_MAIN, DownloadInfo.RECORD_BLOCK}) {
                com.j256.ormlite.stmt.DeleteBuilder<DownloadInfo, Integer> builder = mDao.deleteBuilder();
                whereTask(builder.where(), uid, bid, downloadType, downloadKey, recordType);
                builder.delete();
            }
        } catch (SQLException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }
}
