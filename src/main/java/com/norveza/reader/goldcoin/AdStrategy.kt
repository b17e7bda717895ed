/*
 * Gson model for an ad strategy, with untyped price ranges and priority entries, both null when
 * absent.
 */
package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

data class AdStrategy(
    @SerializedName("priceRangeConfig") val priceRangeConfig: List<Any>? = null,
    @SerializedName("priorityConfig") val priorityConfig: List<com.norveza.ad.business.bean.PriorityConfig>? = null
)
