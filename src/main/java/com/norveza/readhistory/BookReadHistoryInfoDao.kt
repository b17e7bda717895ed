/*
 * Keeps reading-history records in a local ORMLite table, looked up by user id and book id,
 * through one lazily created instance. query loads all rows for one user, update inserts or
 * updates a single row after looking up its user and book pair, and delete removes a given list.
 * BookReadHistoryReportHandler reads and deletes rows through these calls.
 */
package com.norveza.readhistory

import com.bravadex.android.utils.LazyValue
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.norveza.app.NorvezaApplication
import com.norveza.database.dao.BaseDao
import com.norveza.database.dao.impl.NorvezaDatabaseHelper
import com.norveza.support.global.AppLog
import java.sql.SQLException

/**
 * 阅读历史相关数据操作
 */
class BookReadHistoryInfoDao : BaseDao() {
    /**
     * A runtime-exception DAO obtained once from the app's database helper, with String as its id
     * type.
     */
    private val bookReadHistoryInfoDao: RuntimeExceptionDao<BookReadHistoryInfo, String>

    init {
        bookReadHistoryInfoDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
            .getRuntimeExceptionDao(
                BookReadHistoryInfo::class.java
            )
    }

    /**
     * Returns every row whose C_USER_ID equals uid. The list is empty when nothing matches, and
     * the method returns null if the query throws SQLException.
     */
    fun query(uid: String): List<BookReadHistoryInfo>? {
        var arrayList: MutableList<BookReadHistoryInfo>?
        val builder = bookReadHistoryInfoDao.queryBuilder()
        try {
            builder.where().eq("C_USER_ID", uid)
            arrayList = builder.query()
        } catch (e: SQLException) {
            AppLog.error("DownloadInfoDao", e.message)
            arrayList = null
        }
        return arrayList
    }

    fun delete(list: List<BookReadHistoryInfo>) {
        bookReadHistoryInfoDao.delete(list)
    }

    /**
     * Records whose uid or bid is null or empty are skipped silently. Otherwise an existing row
     * for the same pair is updated by the entity's id, and if there is none a new row is created.
     */
    fun update(bookReadHistoryInfo: BookReadHistoryInfo) {
        val uid = bookReadHistoryInfo.uid ?: ""
        val bid = bookReadHistoryInfo.bid ?: ""
        if (uid.isNotEmpty() && bid.isNotEmpty()) {
            val saved = getBookReadHistoryInfo(uid, bid)
            if (saved != null) bookReadHistoryInfoDao.update(bookReadHistoryInfo)
            else bookReadHistoryInfoDao.create(bookReadHistoryInfo)
        }
    }

    /**
     * Returns the first row matching both uid and bid, or null when none matches or the query
     * throws.
     */
    private fun getBookReadHistoryInfo(uid: String, bid: String): BookReadHistoryInfo? {
        val builder = bookReadHistoryInfoDao.queryBuilder()
        var bookInfo: BookReadHistoryInfo? = null
        try {
            val where = builder.where()
            where.eq("C_USER_ID", uid)
            where.and().eq("C_BOOK_ID", bid)
            bookInfo = builder.queryForFirst()
        } catch (e: SQLException) {
            AppLog.error("DownloadInfoDao", e.message)
        }
        return bookInfo
    }

    companion object {
        /**
         * LazyValue builds the DAO on the first get, and create ignores its arguments.
         */
        private val mInstance =
            object : LazyValue<BookReadHistoryInfoDao>() {
                override fun create(vararg args: Any): BookReadHistoryInfoDao {
                    return BookReadHistoryInfoDao()
                }
            }

        fun getInstance(): BookReadHistoryInfoDao {
            return mInstance.get()
        }
    }
}
