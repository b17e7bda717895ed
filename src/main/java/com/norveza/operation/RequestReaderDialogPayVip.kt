/*
 * Declares a Request for ACTION_READER_DIALOG_PAY_VIP whose response is read as
 * ReaderBannerVipData; construction adds the book ID.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderBannerVipData
import com.norveza.operation.core.Request

class RequestReaderDialogPayVip(
    bookId: String?
) : Request<ReaderBannerVipData>(ACTION_READER_DIALOG_PAY_VIP) {

    init {
        param("bookId", bookId)
    }

}
