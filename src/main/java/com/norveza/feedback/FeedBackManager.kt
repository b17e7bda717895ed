/*
 * Sends a feedback report described by a FeedBack object. submitFeedBack drops it silently when
 * the URL is null or empty. Otherwise it settles the retry count and passes the URL, retry count,
 * business and validity period to a FeedBackHandler, whose invokeFeedBack does the sending.
 * FeedBack starts with retry on and a count of 2 unless the four-argument constructor sets other
 * values.
 */
package com.norveza.feedback

/**
 * 打底投放 管理分发类
 * 主要用来更方便、更统一协调各端打底投放上报策略 包括有失败重置机制
 */
class FeedBackManager {

    companion object {

        /**
         * 默认最大手动重试次数 目前规定为2  次
         */
        private const val DEFAULT_MAX_RETRY_COUNT = 2

        const val FEEDBACK_WORD_LINK = "wordLink"

        /**
         * 反馈打底投放信息
         */
        fun submitFeedBack(feedBack: FeedBack) {

            feedBack.apply {

                // apply takes an inline lambda, so this return leaves submitFeedBack itself and no
                // handler is created.
                if (feedBackUrl.isNullOrEmpty()) {
                    return
                }

                val handler = FeedBackHandler(
                        feedBackUrl,
                        if (needRetry && retryCount <= 0) {
                            DEFAULT_MAX_RETRY_COUNT
                        } else {
                            retryCount
                        },
                        business,
                        validTime)
                handler.invokeFeedBack()
            }
        }
    }

    class FeedBack {

        var feedBackUrl: String? = null
        var business: String? = null
        var needRetry: Boolean = true
        var retryCount: Int = DEFAULT_MAX_RETRY_COUNT
        // 反馈信息发送有效期，默认一天
        var validTime: Long = 86400000L

        constructor(feedBackUrl: String?, business: String?) {
            this.feedBackUrl = feedBackUrl
            this.business = business
        }

        constructor(feedBackUrl: String?, needRetry: Boolean, retryCount: Int, business: String?) {
            this.feedBackUrl = feedBackUrl
            this.needRetry = needRetry
            this.retryCount = retryCount
            this.business = business
        }
    }
}
