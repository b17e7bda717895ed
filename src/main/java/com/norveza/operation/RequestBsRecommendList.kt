package com.norveza.operation

import com.norveza.operation.beans.BookShelfRecommListRootBean
import com.norveza.operation.core.Request

/**
 * 书架推荐书单请求，带上次更新时间
 */
class RequestBsRecommendList protected constructor() :
    Request<BookShelfRecommListRootBean>(ACTION_BS_RECOMMEND_LIST, false)
