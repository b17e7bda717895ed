package com.norveza.feedback

import com.norveza.support.global.app.MyTask
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.atomic.AtomicInteger

/**
 * 打底投放上报：请求一次反馈地址，失败后重试，最多 retryCount 次，且只在有效期 validTime 内重试。
 */
class FeedBackHandler(
        private val feedBackUrl: String?,
        retryCount: Int,
        business: String?,
        private val validTime: Long) {

    private val retryRemaining = AtomicInteger(retryCount)
    private val createTime = System.currentTimeMillis()

    fun invokeFeedBack() {
        val url = feedBackUrl ?: return
        MyTask.executeTask({ send(url) }, true)
    }

    private fun send(url: String) {
        val success = try {
            client.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
        if (!success && retryRemaining.getAndDecrement() > 0
                && System.currentTimeMillis() - createTime < validTime) {
            send(url)
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
