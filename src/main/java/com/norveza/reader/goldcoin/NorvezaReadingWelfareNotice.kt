package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

/**
 * @param videoResourceId 视频资源id
 * @param adPlanType 广告计划类型
 * @param timestamp 时间戳
 * @param freeAdTime 免广时长
 * @param materialType 广告素材
 * @param adSource 广告来源
 * @param thirdAdCode 广告代码
 */
data class NorvezaReadingWelfareNotice(
    @SerializedName("videoResourceId")
    val videoResourceId: String? = null,
    @SerializedName("resourceId")
    val resourceId: Int? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("adPlanType")
    val adPlanType: Int? = null,
    @SerializedName("adStrategy")
    val adStrategy: AdStrategy? = null,
    @SerializedName("extInfo")
    val extInfo: ExtInfo? = null,
    @SerializedName("ruleTitle")
    val ruleTitle: String? = null,
    @SerializedName("deliveryId")
    val deliveryId: Int? = null,
    @SerializedName("ruleDesc")
    val ruleDesc: String? = null,
    @SerializedName("welfareRouteUrl")
    val welfareRouteUrl: String? = null,
    @SerializedName("passthrough")
    val passthrough: List<String?>? = null,
    @SerializedName("startTime")
    val startTime: Int? = null,
    @SerializedName("moduleId")
    val moduleId: Int? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null,
    @SerializedName("freeAdTime")
    val freeAdTime: Int? = null,
    @SerializedName("buttonText")
    val buttonText: String? = null,
    @SerializedName("buttonGoWelfarePageText")
    val buttonGoWelfarePageText: String? = null,
    @SerializedName("materialType")
    val materialType: Int? = null,
    @SerializedName("adSource")
    val adSource: Int? = null,
    @SerializedName("list")
    val list: List<ListItem>? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("resourceStatus")
    val resourceStatus: String? = null,
    @SerializedName("goldenResourceId")
    val goldenResourceId: String? = null,
    @SerializedName("endTime")
    val endTime: Int? = null,
    @SerializedName("dataTracks")
    val dataTracks: String? = null,
    @SerializedName("thirdAdCode")
    val thirdAdCode: String? = null,
    @SerializedName("status")
    val status: String? = null
)
