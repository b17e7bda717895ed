/*
 * Declares a Request for ACTION_READER_PAY_PAGE_SHOW, read as ReaderOperateData; construction adds
 * the book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.Request

class RequestReaderPayPageShow(
    bookId: String?
) : Request<ReaderOperateData>(ACTION_READER_PAY_PAGE_SHOW) {
    init {
        param("bookId", bookId)
    }
}
