/*
 * Requests the chapter-end ad recommendation, sending the delivery id, book id, chapter index and
 * ad index as parameters.
 */
package com.norveza.operation

import com.norveza.operation.beans.ChapterRecommendInfo
import com.norveza.operation.core.Request

/**
 * 章节末广告推荐接口
 */
class RequestChapterRecommend(
    deliveryId: Long,
    bookId: String?,
    chapterIndex: Int,
    adIndex: Int
) : Request<ChapterRecommendInfo>(ACTION_CHAPTER_RECOMMEND) {

    init {
        param("deliveryId", deliveryId)
        param("bookId", bookId)
        param("chapterIndex", chapterIndex)
        param("adIndex", adIndex)
    }

}
