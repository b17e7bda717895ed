/*
 * Builds the read-back recommendation request from a book's reading progress, with changeData sent
 * as showAll.
 */
package com.norveza.operation

import com.norveza.operation.beans.ReadBackRecommendBookData
import com.norveza.operation.beans.ReadBackRecommendBookInfo
import com.norveza.operation.core.Request

class RequestReadBackRecommendBook(
    recommendBookInfo: ReadBackRecommendBookInfo,
    changeData: Boolean, filterBookIds: String?
) : Request<ReadBackRecommendBookData>(
    ACTION_READ_BACK_RECOMMEND_BOOK) {
    init {
        param("bookId", recommendBookInfo.bookId)
        param("topClass", recommendBookInfo.topClass)
        param("todayReadChapterNum", recommendBookInfo.currentReadChapterNum)
        param("readChapterNum", recommendBookInfo.readChapterNum)
        param("totalReadingLen", recommendBookInfo.currentReadingLen)
        param("showAll", changeData)
        // moduleIds is sent only when changeData is true and moduleId is positive, as a
        // one-element bracketed list, for example "[7]" for moduleId 7.
        if (recommendBookInfo.moduleId > 0 && changeData) {
            val moduleIds = "[" + recommendBookInfo.moduleId + "]"
            param("moduleIds", moduleIds)
        }
        // Null or empty filter ids leave this parameter out.
        if (!filterBookIds.isNullOrEmpty()) {
            param("filterBookIds", filterBookIds)
        }
    }
}
