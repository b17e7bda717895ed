package com.norveza.operation

import com.norveza.operation.beans.ClosedBookRecData
import com.norveza.operation.core.Request

// 不支持缓存，直接请求线上
class RequestReaderDialogBookHide protected constructor() :
    Request<ClosedBookRecData>(ACTION_READER_DIALOG_BOOK_HIDE, false)
