package com.norveza.operation

import com.norveza.operation.beans.SqChapterTailBook
import com.norveza.operation.core.Request

/**
 * The result type is nullable, and the base gets a null action.
 */
class RequestChapterTailBook protected constructor() : Request<SqChapterTailBook?>(null, false)
