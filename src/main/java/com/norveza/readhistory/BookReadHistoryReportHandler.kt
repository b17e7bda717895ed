/*
 * Sends reading-history records to the server through BookReadHistoryTask and reports the outcome.
 * A single record, or all of a user's stored records, can be queued through
 * ReadHistorySyncManager.executeTask with a callback. reportAndClearHistories instead runs on the
 * calling thread and deletes the stored rows only after a successful report. Every path ends in
 * reportOnWorkThread, which treats a missing result as failure.
 */
package com.norveza.readhistory

import com.norveza.database.model.DbUserInfo
import com.norveza.support.global.AppLog
import com.norveza.support.global.app.AppConfig

/**
 * 阅读历史上报类
 */
class BookReadHistoryReportHandler {
    /**
     * 上报阅读历史回调接口
     */
    interface ReporterReadHistoryCallback {
        /**
         * 上报结果回调
         * @param list 上报的记录
         * @param isSuccess 上报结果
         */
        fun onResult(list: List<BookReadHistoryInfo>, isSuccess: Boolean)
    }

    companion object {
        private val isDebug = AppConfig.DEBUG
        private const val TAG = "BookReadHistoryReportHandler"

        /**
         * 上报单条阅读记录
         * @param info 要上报的阅读记录
         * @param callback 上报结果回调
         */
        fun invokeReport(info: BookReadHistoryInfo, callback: ReporterReadHistoryCallback) {
            // The request and the callback both receive this new one-element list.
            val infos: MutableList<BookReadHistoryInfo> = ArrayList()
            infos.add(info)
            val task = Runnable { //上报
                reportAndNotify(infos, callback)
            }
            ReadHistorySyncManager.getInstance().executeTask(task)
        }

        /**
         * 从本地拉取用户的全部阅读记录进行上报，上报成功后，删除本地记录
         */
        fun reportAndClearHistories(userInfo: DbUserInfo) {
            // The query and the request run directly on the caller's thread. Nothing is deleted
            // when there are no rows, when the query fails, or when the report returns false.
            val userId = userInfo.userId
            val infos = BookReadHistoryInfoDao.getInstance().query(userId)
            if (infos != null && infos.size > 0) {
                if (reportOnWorkThread(infos)) {
                    BookReadHistoryInfoDao.getInstance().delete(infos)
                }
            }
        }

        /**
         * 从本地拉取用户的全部阅读记录进行上报，失败后不删除本地的记录
         */
        fun reportAllLocalHistories(userInfo: DbUserInfo, callback: ReporterReadHistoryCallback) {
            // The user's rows are read inside the task. When there are none or the query fails,
            // the callback is never called.
            val task = Runnable {
                val userId = userInfo.userId
                val infos = BookReadHistoryInfoDao.getInstance().query(userId)
                if (infos != null && infos.size > 0) {
                    reportAndNotify(infos, callback)
                }
            }
            ReadHistorySyncManager.getInstance().executeTask(task)
        }

        /**
         * 在子线程进行网络请求 上报阅读记录
         * @param infos 要上报的阅读列表
         * @return 上报结果
         */
        private fun reportOnWorkThread(infos: List<BookReadHistoryInfo>): Boolean {
            // Debug builds only: logs every record, one per line.
            if (isDebug) {
                var sb: String = "reportOnWorkThread"
                for (info in infos) {
                    sb += info.toString() + "\n"
                }
                AppLog.debug(TAG, sb)
            }
            // netData runs the request and yields the value from parseData, and null counts as
            // false.
            val netData = BookReadHistoryTask(infos).netData
            return netData?.result ?: false
        }

        /**
         * 上报阅读历史和回调上报结果
         * @param infos 要上报的记录
         * @param callback 上报结果回调
         */
        private fun reportAndNotify(
            infos: List<BookReadHistoryInfo>,
            callback: ReporterReadHistoryCallback
        ) {
            // The callback runs on the same thread that made the report.
            callback.onResult(infos, reportOnWorkThread(infos))
        }
    }
}
