/*
 * Declares a Request for ACTION_READER_BOTTOM_TXT_ROUTE whose response is read as
 * ReaderOperateData; construction adds the book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.Request

/**
 * 小说阅读器底部引流请求
 */
class RequestReaderBottomTxtRoute(
    bookId: String?
) : Request<ReaderOperateData>(ACTION_READER_BOTTOM_TXT_ROUTE) {

    init {
        param("bookId", bookId)
    }

}
