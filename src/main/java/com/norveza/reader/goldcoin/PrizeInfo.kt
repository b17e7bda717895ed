package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * @Description 奖品信息
 */
data class PrizeInfo (
    /**
     * 奖品描述文案
     */
    @SerializedName("prizeDesc")
    val prizeDesc: String? = null,
    @SerializedName("createdAt")
    val createdAt: Int? = null,
    /**
     * 奖品图片地址
     */
    @SerializedName("prizeImgUrl")
    val prizeImgUrl: String? = null,
    /**
     * 奖品内容
     */
    @SerializedName("prizeContent")
    val prizeContent: String? = null,
    /**
     * 奖品名称
     */
    @SerializedName("prizeName")
    val prizeName: String? = null,
    /**
     * 奖品类型
     */
    @SerializedName("prizeType")
    val prizeType: Int? = null,
    @SerializedName("prizeId")
    val prizeId: Int? = null,
    /**
     * 状态
     */
    @SerializedName("prizeStatus")
    val prizeStatus: Int? = null,
    @SerializedName("updatedAt")
    val updatedAt: Int? = null

)
