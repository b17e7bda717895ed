/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.norveza.reader.ad

class DownloadBatchUtils {
    companion object
}
