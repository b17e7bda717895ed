/*
 * Implements DiskCache on SharedPreferences with one preferences file per user. Every method first
 * asks AccountService for the current user ID and builds the file name from it, so after a user
 * switch, later calls read and write another file. Missing keys load as an empty string or as 0.
 */
package com.norveza.operation

import com.bravadex.android.gaea.core.ServiceManager
import com.bravadex.android.utils.SharedPrefsUtils
import com.norveza.controller.account.user.AccountService
import com.norveza.operation.core.DiskCache

/**
 * 运营数据的磁盘缓存，按用户分文件存储
 */
internal class NorvezaDiskCache : DiskCache {

    private fun getCacheFileName(): String {
        val account: AccountService = ServiceManager.getService(AccountService::class.java)
        // A null user ID is appended as the text null.
        return "file_operation_data_" + account.getUserID()
    }

    override fun save(key: String, value: String) {
        SharedPrefsUtils.putString(getCacheFileName(), key, value)
    }

    override fun load(key: String): String {
        return SharedPrefsUtils.getString2(
            getCacheFileName(), key, ""
        )
    }

    override fun saveLong(key: String, value: Long) {
        SharedPrefsUtils.putLong(getCacheFileName(), key, value)
    }

    override fun loadLong(key: String): Long {
        return SharedPrefsUtils.getLong2(getCacheFileName(), key, 0)
    }

    override fun remove(key: String) {
        SharedPrefsUtils.remove(getCacheFileName(), key)
    }

    override fun clear() {
        SharedPrefsUtils.clear(getCacheFileName())
    }

}
