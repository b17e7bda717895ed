/*
 * Declares a Request for ACTION_READER_AD_BANNER, read as ReaderOperateData; construction adds the
 * book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.Request

/**
 * 小说阅读器-广告banner运营合并请求
 */
class RequestReaderAdBanner(
    bookId: String?
) : Request<ReaderOperateData>(ACTION_READER_AD_BANNER) {

    init {
        param("bookId", bookId)
    }

}
