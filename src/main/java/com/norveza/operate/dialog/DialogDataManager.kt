/*
 * Keeps the latest list of operation dialog data and decides which dialog to show. checkShowDialog
 * builds a DialogStackDataProcesser over a snapshot of that list. The processor starts at a
 * negative index for the local upgrade or clipboard command dialog, then steps through the
 * entries. For each entry it checks fatigue limits, the show interval and the entry's validity for
 * the current tab. A shown dialog pauses the walk. It advances only through next(), which
 * DialogStrategy calls when a step shows nothing, and the end task runs once the index reaches the
 * list size.
 */
package com.norveza.operate.dialog

import android.app.Activity
import android.text.TextUtils
import com.norveza.account2.AccountUtil
import com.norveza.dialog.DialogTalentHelper
import com.norveza.operation.home.HomeOperationPresenter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 运营弹框管理
 */
class DialogDataManager {

    companion object {
        private const val POSITION_TAG_ALL = "all"
        private const val POSITION_UNKNOWN = -1
        /**
         * Maps tab names to keys of the fatigue config; key 0 of that config is the global limit
         * read by isGlobalFatigueEnable.
         */
        private val POSITION_CONFIG = mapOf(
            "tag_bookstore" to 1,
            "tag_bookshelf" to 2,
            "tag_member" to 3,
            "tag_personal" to 4
        )
        private const val DIALOG_STACK_INDEX_LOCAL_UPGRADE = -2
        private const val DIALOG_STACK_INDEX_LOCAL_COMMAND = -1

        val tagAll
            get() = POSITION_TAG_ALL

        val instance: DialogDataManager by lazy {
            DialogDataManager()
        }
    }

    private var mFatigueConfig: MutableMap<Int, Int>? = null

    /**
     * Each processor copies this list when it is built, so a later updateDialogData does not
     * change a walk already in progress.
     */
    private val mDialogData: MutableList<DialogData> = CopyOnWriteArrayList()

    val fatigueConfig: Map<Int, Int>
        get() {
            val config = HomeOperationPresenter.fatigueConfig
            return config ?: mutableMapOf()
        }

    fun isCurPositionFatigueEnable(curPosition: String?): Boolean {
        // Tabs that are null or not in POSITION_CONFIG are never limited. For tag_bookshelf (key
        // 2) with config {2: 3}, the tab passes at counts 0, 1 and 2 and is blocked at 3; a
        // missing key 2 means no limit.
        if (curPosition == null) {
            return true
        } else if (null == POSITION_CONFIG[curPosition]) {
            return true
        }
        val fatigueConfig = fatigueConfig
        val maxFatigueCount = fatigueConfig[POSITION_CONFIG[curPosition]!!] ?: Int.MAX_VALUE
        val positionFatigueCount = DialogUtils.getPositionFatigueCount(curPosition)
        return maxFatigueCount > positionFatigueCount
    }

    fun isGlobalFatigueEnable(): Boolean {
        val fatigueConfig = fatigueConfig
        val maxFatigueCount = fatigueConfig[0] ?: Int.MAX_VALUE
        val globalFatigueCount = DialogUtils.getPositionFatigueCount(POSITION_TAG_ALL)
        return maxFatigueCount > globalFatigueCount
    }

    /**
     * 更新弹窗数据
     */
    fun updateDialogData(dialogDataList: ArrayList<DialogData>) {
        DialogUtils.resetLastOperateDialogShowTime()
        mDialogData.clear()
        mDialogData.addAll(dialogDataList)
    }

    /**
     * 展示弹窗
     *
     * @param context
     * @param tabName          tabName
     * @param fromDataRefresh  true表示是由更新弹窗数据时触发，false表示由展示弹窗时触发
     */
    fun checkShowDialog(context: Activity, tabName: String?, fromDataRefresh: Boolean, taskWhenDialogEnd: Runnable?) {
        if (fromDataRefresh) {
            DialogUtils.resetLastOperateDialogShowTime()
        }
        // Starting at -2 shows the upgrade step first; a call to next() then moves to -1, the
        // command step, and the next one to list entry 0. Starting at -1 skips the upgrade step.
        val stackIndex = if (fromDataRefresh) {
            // 由更新数据触发
            DIALOG_STACK_INDEX_LOCAL_UPGRADE
        } else {
            DIALOG_STACK_INDEX_LOCAL_COMMAND
        }

        val processer = DialogStackDataProcesser(mDialogData, stackIndex, context, tabName, taskWhenDialogEnd)
        processer.start()
    }

    fun release() {
        if (mFatigueConfig != null) {
            mFatigueConfig?.clear()
            mFatigueConfig = null
        }
        mDialogData.clear()
    }

    inner class DialogStackDataProcesser {
        private val mDialogData: List<DialogData>
        private val mUid: String?
        private var mStackIndex = DIALOG_STACK_INDEX_LOCAL_COMMAND
        private var mTaskWhenDialogEnd: Runnable? = null
        var activity: Activity
        var tabName: String? = null

        constructor(
            dialogData: List<DialogData>,
            stackIndex: Int,
            activity: Activity,
            tabName: String?,
            taskWhenDialogEnd: Runnable?
        ) {
            mStackIndex = stackIndex
            mDialogData = ArrayList(dialogData)
            this.activity = activity
            this.tabName = tabName
            mTaskWhenDialogEnd = taskWhenDialogEnd
            // The user id at creation is kept so the walk stops if the account changes before a
            // later step runs.
            mUid = AccountUtil.getCurrentUserId()
        }

        private fun process() {
            if (activity == null || activity.isFinishing) {
                return
            }
            /**
             * 弹窗达人-已设置弹窗时不弹出其他
             */
            if (DialogTalentHelper.getDialogType(activity) > 0){
                return
            }
            if (!TextUtils.equals(mUid, AccountUtil.getCurrentUserId())) {
                return
            }
            if (mStackIndex == DIALOG_STACK_INDEX_LOCAL_UPGRADE) {
                DialogStrategy.showUpgradeDialog(this)
                return
            } else if (mStackIndex == DIALOG_STACK_INDEX_LOCAL_COMMAND) {
                DialogStrategy.showCommandDialog(this)
                return
            }
            if (mStackIndex < mDialogData.size && mStackIndex >= 0) {
                val data = mDialogData[mStackIndex]
                // An entry flagged mIsCountNum is skipped when either the global or the tab
                // fatigue limit is reached. Every entry is skipped while isIntervalPassed is
                // false. A passing entry still needs isValid for the tab's key, with -1 standing
                // for a null or unknown tab.
                if (!(data.mIsCountNum
                            && !(isGlobalFatigueEnable()
                            && isCurPositionFatigueEnable(tabName)))
                    && DialogUtils.isIntervalPassed()
                ) {
                    val integer: Int? = POSITION_CONFIG[tabName ?: ""]
                    if (data.isValid(integer?: POSITION_UNKNOWN)) {
                        DialogStrategy.showDialogByType(data, this)
                        return
                    }
                }
                // Skipped entries advance at once; process and next recurse one level per skipped
                // entry.
                next()
                return
            }
            // The index lands exactly on the size only after every entry was skipped or passed via
            // next(); with an empty list that happens right after the command step.
            if (mStackIndex == mDialogData.size) {
                //可以执行对应任务
                mTaskWhenDialogEnd?.run()
            }
        }

        fun next() {
            // DialogStrategy calls this when a step shows nothing, so the walk moves on by one
            // index.
            mStackIndex++
            process()
        }

        fun start() {
            process()
        }
    }
}
