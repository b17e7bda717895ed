/*
 * Declares the read-back rule Request, typed to ReadBackRecommendRuleInfo; construction adds the
 * book ID and top class as parameters.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReadBackRecommendRuleInfo
import com.norveza.operation.core.Request

class RequestReadBackRecommendRule(
    bookId: String?,
    topClass: String?
) : Request<ReadBackRecommendRuleInfo>(ACTION_READ_BACK_RECOMMEND_RULE) {

    init {
        param("bookId", bookId)
        param("topClass", topClass)
    }

}
