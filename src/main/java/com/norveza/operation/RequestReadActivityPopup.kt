/*
 * Requests reader activity popup data for one book, sent as bookId.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderActivityData
import com.norveza.operation.core.Request

class RequestReadActivityPopup(bookId: String?) : Request<ReaderActivityData>(ACTION_READ_ACTIVITY_POPUP){
    init {
        param("bookId", bookId)
    }
}
