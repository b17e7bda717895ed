/*
 * Gson model carrying extra details for a gold-coin prize, such as its description, image, jump
 * link, type, unit, period and frequency, along with chance counters, progress and a new-user
 * flag.
 */
package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key absent from the JSON stays null and
 * callers must handle that.
 */
data class ExtInfo(
    @SerializedName("prizeDesc") val prizeDesc: String? = null,
    @SerializedName("prizeFrequency") val prizeFrequency: Int? = null,
    @SerializedName("adNewUser") val adNewUser: Boolean? = null,
    @SerializedName("dayCount") val dayCount: Int? = null,
    @SerializedName("prizeJumpUrl") val prizeJumpUrl: String? = null,
    @SerializedName("prizeInfo") val prizeInfo: PrizeInfo? = null,
    @SerializedName("prizeType") val prizeType: String? = null,
    @SerializedName("chanceCurrentCnt") val chanceCurrentCnt: Int? = null,
    @SerializedName("prizeUnit") val prizeUnit: String? = null,
    @SerializedName("chanceMaxCnt") val chanceMaxCnt: Int? = null,
    @SerializedName("prizeId") val prizeId: Int? = null,
    @SerializedName("actorNum") val actorNum: Int? = null,
    @SerializedName("prizePeriod") val prizePeriod: String? = null,
    @SerializedName("prizeImage") val prizeImage: String? = null,
    @SerializedName("progress") val progress: Int? = null
)
