/*
 * Mutable holder for one reward's fields; strings start as null and counters as zero, so unset
 * values read as absent or zero.
 */
package com.norveza.reader.ad

class ReadTimeTaskInfo {
    //奖励ID
    var prizeId: String? = null

    //奖励类型
    var prizeType: String? = null

    //奖励名称
    var prizeName: String? = null

    //奖励状态
    var prizeStatus = 0

    //奖励明细
    var prizeDesc: String? = null

    //奖励icon链接
    var prizeImgUrl: String? = null

    var chanceMaxCnt = 0

    var prizeFrequency = 0

    var chanceCurrentCnt = 0

    var userTodayCoin = 0

    //活动标记
    var activityId: String? = null

    var isNeedDelete = false


    companion object
}
