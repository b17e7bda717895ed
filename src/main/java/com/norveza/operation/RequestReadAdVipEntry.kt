/*
 * Requests reader ad VIP entry data with no parameters.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReaderAdVipEntry
import com.norveza.operation.core.Request

class RequestReadAdVipEntry : Request<ReaderAdVipEntry>(
    ACTION_READER_AD_VIP_ENTRY
)
