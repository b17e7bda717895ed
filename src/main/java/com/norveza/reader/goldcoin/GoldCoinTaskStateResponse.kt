/*
 * JSON model of the task-state reply: top-level status and message wrap a GoldCoinTaskData, which
 * the presenter reads for progress, interval, status and scheme. The companion holds the status
 * codes the presenter compares against.
 */
package com.norveza.reader.goldcoin

open class GoldCoinTaskStateResponse {
    val status: Int = 0
    val message: String? = null
    open var data: GoldCoinTaskData? = null

    open class GoldCoinTaskData {
        /**
         *   target: 当前的任务设置的目标进度
         *   curProcess: 当前已完成的进度
         *   status: 当前任务完成情况
         *   scheme: 跳转的scheme
         *   interval: 定时任务的进度间隔
         *   taskPrize: 期望的任务奖励
         */
        var target = 0
        var curProcess = 0
        /**
         * Seconds per countdown, where 0 makes the presenter hide the widget.
         */
        var interval = 0
        var status = 0
        var scheme: String? = null
        var taskPrize: String? = null
    }

    companion object {

        private val STATE_GOING = 0
        private val STATE_DONE = 1
        private val STATE_ALL_DONE = -1
        fun getStateGoing(): Int {
            return STATE_GOING
        }

        /**
         * The presenter compares data.status with this value to stop refetching.
         */
        fun getStateAllDone(): Int {
            return STATE_ALL_DONE
        }
    }
}
