package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * @Description 阅读激励
 */
data class ReadRewardResponse(
    @SerializedName("NorvezaReadingWelfareNotice")
    val norvezaReadingWelfareNotice: NorvezaReadingWelfareNotice? = null

)
