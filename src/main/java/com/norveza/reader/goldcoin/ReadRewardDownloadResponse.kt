package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * @Description 奖励下载相关
 */
data class ReadRewardDownloadResponse(
    @SerializedName("NorvezaReadDownLoadNotice")
    val NorvezaReadDownLoadNotice: NorvezaReadingWelfareNotice? = null
)
