package com.norveza.user.settings

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * Size and clearing of the app's cache directories (internal and external) shown on the settings page.
 */
object CacheUtils {

    fun getCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        return Formatter.formatFileSize(context, size)
    }

    /** Runs on the caller's thread. */
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir).filter { it.isDirectory }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) (file.listFiles()?.sumOf { sizeOf(it) } ?: 0L) else file.length()
}
