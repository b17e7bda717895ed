/*
 * Holds the fixed settings for one countdown: the total length, the tick interval, whether
 * anti-cheat is on and its idle limit, and whether to pause when there is no network or when in
 * the background. Builder setters change mutable defaults and return the builder so calls can be
 * chained. build() passes the builder to the constructor, whose init copies every value once, so
 * later builder changes never alter a task that is already built.
 */
package com.norveza.reader.timingact

/**
 * 计时任务
 */
class TimingTask(builder: Builder) {
    /**
     * TimingTaskHandler.startTimingTask reads this to decide whether network change events pause
     * and resume the countdown.
     */
    val isPauseOnNoNet: Boolean
    val isPauseAtBackground: Boolean

    /**
     * 是否开启防作弊
     */
    val isAddAntiCheatOrNot: Boolean

    /**
     * 防作弊时间
     */
    val antiCheatTime: Int

    /**
     * 每隔一段时间间歇回调
     */
    val intervalTimeCallback: Long

    /**
     * 需要完成的的总时间
     */
    val sumTime: Int

    /**
     * 计时任务配置类
     */
    class Builder {
        var pauseOnNoNet = false
        var pauseAtBackground = true
        var isAddAntiCheat = true
        /**
         * Seconds: the handler multiplies this by 1000, so the default 45 becomes a 45000 ms idle
         * limit.
         */
        var antiCheatTime = 45
        /**
         * Milliseconds, unlike the values given in seconds: the handler passes it straight to
         * CountDownTimer. With the default 0, no countdown ever starts.
         */
        var intervalTimeCallback: Long = 0
        /**
         * Seconds: the handler multiplies this by 1000. With the default 0 and no earlier total,
         * nothing starts.
         */
        var sumTime = 0

        fun setPauseOnNoNet(pauseOnNoNet: Boolean): Builder {
            this.pauseOnNoNet = pauseOnNoNet
            return this
        }

        fun setPauseAtBackground(pauseAtBackground: Boolean): Builder {
            this.pauseAtBackground = pauseAtBackground
            return this
        }

        fun setAddAntiCheat(isAddAntiCheat: Boolean): Builder {
            this.isAddAntiCheat = isAddAntiCheat
            return this
        }

        fun setAntiCheatTime(antiCheatTimeSecond: Int): Builder {
            antiCheatTime = antiCheatTimeSecond
            return this
        }

        fun setIntervalTimeCallback(intervalTimeCallback: Long): Builder {
            this.intervalTimeCallback = intervalTimeCallback
            return this
        }

        fun setSumTime(sumTimeSecond: Int): Builder {
            sumTime = sumTimeSecond
            return this
        }

        fun build(): TimingTask {
            return TimingTask(this)
        }
    }

    /**
     * The task keeps no reference to the builder, so reusing the builder afterwards is harmless.
     */
    init {
        isPauseOnNoNet = builder.pauseOnNoNet
        isPauseAtBackground = builder.pauseAtBackground
        isAddAntiCheatOrNot = builder.isAddAntiCheat
        antiCheatTime = builder.antiCheatTime
        intervalTimeCallback = builder.intervalTimeCallback
        sumTime = builder.sumTime
    }
}
