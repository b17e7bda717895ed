package com.norveza.operation

import com.norveza.operation.beans.BookShelfRecommListRootBean
import com.norveza.operation.core.Request

/**
 * Built with a null action and false passed to the base request.
 */
class RequestBsRecommendList protected constructor() :
    Request<BookShelfRecommListRootBean>(null, false)
