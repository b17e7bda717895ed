package com.norveza.operation

import com.norveza.operation.beans.SqChapterTailBook
import com.norveza.operation.core.Request

/**
 * 章末推荐书籍请求，带上次更新时间
 */
class RequestChapterTailBook protected constructor() : Request<SqChapterTailBook>(ACTION_CHAPTER_TAIL_BOOK, false)
