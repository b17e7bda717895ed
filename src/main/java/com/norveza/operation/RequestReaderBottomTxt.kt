/*
 * Declares a Request for ACTION_READER_BOTTOM_TXT, read as ReaderOperateData; construction adds
 * the book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.Request

class RequestReaderBottomTxt(
    bookId: String?
) : Request<ReaderOperateData>(ACTION_READER_BOTTOM_TXT) {

    init {
        param("bookId", bookId)
    }

}
