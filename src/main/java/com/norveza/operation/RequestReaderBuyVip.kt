/*
 * Declares a Request for ACTION_READER_BUY_VIP, read as ReaderOperateData; construction adds the
 * book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.core.Request

class RequestReaderBuyVip(
    bookId: String?
) : Request<ReaderOperateData>(ACTION_READER_BUY_VIP) {

    init {
        param("bookId", bookId)
    }

}
