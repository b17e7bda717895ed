package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * 阅读激励优先级位实体类
 */
data class PriorityConfigItem(
    /**
     * 曝光限制数；
     */
    @SerializedName("exposureLimit")
    val exposureLimit: Int? = null,
    /**
     * 低阶广告源平台填写的唯一 ID；
     */
    @SerializedName("lthirdAdCode")
    val lthirdAdCode: String? = null,
    /**
     * 是否备用源；
     */
    @SerializedName("isBackUp")
    val isBackUp: Boolean? = null,
    /**
     * 广告源回传 cpm 价格；
     */
    @SerializedName("adCodePrice")
    val adCodePrice: Int? = null,
    /**
     * 广告源；
     */
    @SerializedName("adSource")
    val adSource: Int? = null,
    /**
     * 展示样式；
     */
    @SerializedName("drawType")
    val drawType: Int? = null,
    /**
     * 高阶广告源平台填写的唯一 ID；
     */
    @SerializedName("hthirdAdCode")
    val hthirdAdCode: String? = null,
    /**
     * 优先级；
     */
    @SerializedName("priority")
    val priority: Int? = null
)
