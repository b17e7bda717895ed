package com.norveza.operate.dialog

import org.json.JSONArray
import org.json.JSONObject

/**
 * 运营弹窗数据基类（资源 "NorvezaNotice" 的 "list" 中的一项）。
 * The subclass is picked by "type": 1 image, 2 recharge, 3 book recommendation, 5 list style,
 * 6 new-user welfare; each sets its own type after this parse.
 */
open class DialogData {

    var mId: String? = null

    @JvmField
    var mType: Int = 0

    var mTitle: String? = null

    /** 是否计入疲劳度 */
    @JvmField
    var mIsCountNum: Boolean = false

    /** 展示后回调的地址 */
    @JvmField
    var mCallback: String? = null

    /** 展示位置：标签页的位置号，空表示全部位置 */
    @JvmField
    var mPositions: MutableList<Int> = mutableListOf()

    /** 单个弹窗的最多展示次数，0 表示不限 */
    @JvmField
    var mMaxShowCount: Int = 0

    @JvmField
    var mStartTime: Long = 0

    @JvmField
    var mEndTime: Long = 0

    /** 推书弹窗的书 id */
    var mBookId: String? = null

    fun getMPosition(): IntArray {
        return mPositions.toIntArray()
    }

    fun getMType(): Int {
        return mType
    }

    fun setMType(type: Int) {
        mType = type
    }

    open fun isDataLegal(): Boolean {
        return !mId.isNullOrEmpty()
    }

    open fun parse(jsonObject: JSONObject) {
        mId = jsonObject.optString("id")
        mType = jsonObject.optInt("type")
        mTitle = jsonObject.optString("title")
        mBookId = jsonObject.optString("bookId")
        mIsCountNum = jsonObject.optInt("isCountNum") == 1
        mCallback = jsonObject.optString("callback")
        mMaxShowCount = jsonObject.optInt("showNum")
        // Times are in seconds.
        mStartTime = jsonObject.optLong("startTime") * 1000
        mEndTime = jsonObject.optLong("endTime") * 1000
        val positions: JSONArray? = jsonObject.optJSONArray("position")
        if (positions != null) {
            for (i in 0 until positions.length()) {
                mPositions.add(positions.optInt(i))
            }
        }
    }

    /**
     * 可否在该位置展示：数据合法、在有效期内、位置匹配、未超过展示次数
     */
    fun isValid(position: Int): Boolean {
        if (!isDataLegal()) {
            return false
        }
        val now = System.currentTimeMillis()
        if ((mStartTime > 0 && now < mStartTime) || (mEndTime > 0 && now > mEndTime)) {
            return false
        }
        if (mPositions.isNotEmpty() && !mPositions.contains(position)) {
            return false
        }
        return mMaxShowCount <= 0 || DialogUtils.getNoticeShowCount(mId!!) < mMaxShowCount
    }

    companion object {

        @JvmStatic
        fun parse(jsonObject: JSONObject): List<DialogData> {
            val result = mutableListOf<DialogData>()
            val list = jsonObject.optJSONArray("list") ?: return result
            for (i in 0 until list.length()) {
                val item = list.optJSONObject(i) ?: continue
                val data = when (item.optInt("type")) {
                    1 -> CommonDialogData()
                    2 -> RechargeDialogData()
                    3 -> RecommendDialogData()
                    5 -> ListStyleOperateData()
                    6 -> NewUserWelfareDialogData()
                    else -> null
                } ?: continue
                data.parse(item)
                if (data.isDataLegal()) {
                    result.add(data)
                }
            }
            return result
        }
    }
}
