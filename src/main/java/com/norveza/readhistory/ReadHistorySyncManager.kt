/*
 * Sends book read-history records to a server report handler when the network is connected, and
 * writes them to local storage through the DAO otherwise. One lazily created instance owns a
 * dedicated executor that only executeTask feeds; the sync methods call the report handler
 * directly. A single record is stored locally when offline or when its report fails. A successful
 * bulk report deletes exactly the reported records locally, while the offline bulk paths do
 * nothing at all.
 */
package com.norveza.readhistory

import com.bravadex.android.readsdk.util.ThreadPools
import com.bravadex.android.utils.LazyValue
import com.bravadex.android.utils.NetworkUtils
import com.norveza.database.model.DbUserInfo
import java.util.concurrent.ExecutorService

class ReadHistorySyncManager {

    companion object {
        /**
         * create ignores its arguments and always builds a new manager with no parameters;
         * getInstance only reads this holder.
         */
        private val mInstance = object : LazyValue<ReadHistorySyncManager>() {
            override fun create(vararg args: Any?): ReadHistorySyncManager {
                return ReadHistorySyncManager()
            }
        }

        fun getInstance(): ReadHistorySyncManager {
            return mInstance.get()
        }
    }

    /**
     * Named "read-history-thread"; nothing in this class submits work to it except executeTask.
     */
    private val sThreadPoolExecutor: ExecutorService = ThreadPools.createExecutor("read-history-thread")

    /**
     * 执行任务
     */
    fun executeTask(runnable: Runnable) {
        sThreadPoolExecutor.execute(runnable)
    }

    /**
     * 同步阅读历史到服务器
     * @param bookHistoryInfo 书籍阅读历史
     */
    fun syncReadHistory(bookHistoryInfo: BookReadHistoryInfo) {
        // When offline, the record goes straight to local storage and no report is attempted.
        if (!NetworkUtils.isNetworkConnected()) {
            saveToLocal(bookHistoryInfo)
            return
        }
        BookReadHistoryReportHandler.invokeReport(bookHistoryInfo,
            object : BookReadHistoryReportHandler.ReporterReadHistoryCallback {
                // The returned list is ignored here; only the success flag decides whether the
                // single record is written locally.
                override fun onResult(list: List<BookReadHistoryInfo>, isSuccess: Boolean) {
                    // 同步失败，则保存到本地
                    if (!isSuccess) {
                        BookReadHistoryInfoDao.getInstance().update(bookHistoryInfo)
                    }
                }
            })
    }

    /**
     * 同步所有阅读历史到服务器
     */
    fun reportAllReadHistories(userInfo: DbUserInfo) {
        // When offline, nothing is reported or deleted, so local records stay for a later call.
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        BookReadHistoryReportHandler.reportAllLocalHistories(userInfo,
            object : BookReadHistoryReportHandler.ReporterReadHistoryCallback {
                // Only the list handed back by the handler is deleted, so local records that are
                // not in it survive even on success.
                override fun onResult(list: List<BookReadHistoryInfo>, isSuccess: Boolean) {
                    if (isSuccess) {
                        // 如果上报成功，则删除本地的
                        BookReadHistoryInfoDao.getInstance().delete(list)
                    }
                }
            })
    }

    /**
     * Same offline check, but it calls reportAndClearHistories and deletes nothing locally in this method.
     */
    fun syncReportAllReadHistories(userInfo: DbUserInfo) {
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        // Any local cleanup after this report is left to the handler.
        BookReadHistoryReportHandler.reportAndClearHistories(userInfo)
    }

    /**
     * 保存本地
     */
    private fun saveToLocal(bookReadHistoryInfo: BookReadHistoryInfo) {
        // Uses update, which is the same write the failure path in syncReadHistory performs.
        BookReadHistoryInfoDao.getInstance().update(bookReadHistoryInfo)
    }
}
