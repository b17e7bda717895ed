/*
 * Runs a countdown described by a TimingTask on the main looper and reports each tick and the
 * finish to an OnTimingTaskCallback. It pauses or resumes the countdown on network changes, on
 * host lifecycle calls and through an idle check. Pausing stores the milliseconds left at the last
 * tick and cancels the timer, and resuming builds a new CountDownTimer from that remainder. The
 * idle check posts message 1 after the anti-cheat delay. If no user operation from
 * ReaderStateNotifier reschedules it first, the flag it sets makes the next tick pause the
 * countdown until the user acts again. The constructor registers with EventBus and the notifier,
 * so onDestroy is needed to unregister.
 */
package com.norveza.reader.timingact

import android.os.CountDownTimer
import android.os.Looper
import android.os.Message
import com.bravadex.android.utils.LogUtils
import com.bravadex.android.utils.NetworkUtils
import com.bravadex.android.utils.event.Subscribe
import com.bravadex.android.utils.event.bus.EventBus
import com.norveza.reader.state.ReaderStateAdapter
import com.norveza.reader.state.ReaderStateListener
import com.norveza.reader.state.ReaderStateNotifier
import com.norveza.support.global.app.AppConfig
import com.norveza.support.global.app.SafeHandler
import com.norveza.y4.common.NetChangeEvent
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通用计时任务处理类
 */
class TimingTaskHandler : SafeHandler.MessageListener {
    /**
     * 检测计时任务是否正在计时中
     */
    private val mCountDowning = AtomicBoolean()

    /**
     * 记录暂停的状态
     */
    private var mPausing = false
    /**
     * Remaining milliseconds for the next timer. It is set to the full total on start and to the
     * remainder at the last tick on pause.
     */
    private var mSumTime: Long? = 0L
    /**
     * Full total in milliseconds. It is the fallback in startCountDown and is passed as sumTime to
     * every tick callback.
     */
    private var mConstSumTime: Long? = 0L
    private var mIntervalCallback: Long? = 0L
    private var mPauseOnNoNet = false

    /**
     * 防作弊：true:触发防作弊;false:未触发防作弊或已清除防作弊
     */
    private var mHitAntiCheat = false

    /**
     * 防作弊：true : 防作弊中,false：不在防作弊中
     */
    private var mAntiCheating = false
    private var mTimingTaskDownTimer: TimingTaskDownTimer? = null
    /**
     * Its only message is the idle timeout, handled by this class's handleMessage.
     */
    private val mHandler: SafeHandler = SafeHandler(Looper.getMainLooper(), this)

    /**
     * 防作弊：只有开启这个才有防作弊
     */
    private var mAntiCheat = false

    /**
     * 防作弊间隔时间 单位ms
     */
    private var mAntiCheatTime: Long = 0
    private var mCallback: OnTimingTaskCallback? = null
    /**
     * Every user operation the reader reports resets the idle timeout.
     */
    private val mNorvezaReaderCallback: ReaderStateListener = object : ReaderStateAdapter() {
        override fun onUserOperation() {
            invokeUserOperation()
        }
    }

    init {
        EventBus.register(this)
        ReaderStateNotifier.addListener(mNorvezaReaderCallback)
    }

    /**
     * Acts only with anti-cheat enabled. It drops any pending timeout and schedules a new one
     * mAntiCheatTime ms ahead. If the timeout had already fired, it clears the flag and resumes,
     * and only that case returns true.
     */
    private fun invokeUserOperation(): Boolean {
        val invoked = false
        if (mAntiCheat) {
            if (DEBUG) {
                LogUtils.d(TAG, "onUserOperation")
            }
            // Clearing messages here keeps the timeout from firing while the user stays active:
            // with a 45000 ms limit, an operation every 30 s never lets it fire.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendEmptyMessageDelayed(1, mAntiCheatTime)
            if (mHitAntiCheat) {
                mHitAntiCheat = false
                resume()
                return true
            }
        }
        return invoked
    }

    fun setCallback(callback: OnTimingTaskCallback) {
        mCallback = callback
    }

    /**
     * Order matters: the old timer and timeout are cleared and the flags reset before the new
     * values are copied in, so a running task is replaced rather than overlapped. Seconds become
     * milliseconds here, so sumTime 60 gives 60000 ms.
     */
    fun startTimingTask(timingTask: TimingTask) {
        mPauseOnNoNet = timingTask.isPauseOnNoNet
        closeCountTimeTask()
        closeAntiCheat()
        mPausing = false
        mCountDowning.set(false)
        mSumTime = timingTask.sumTime * 1000L
        mConstSumTime = mSumTime
        mIntervalCallback = timingTask.intervalTimeCallback
        mAntiCheat = timingTask.isAddAntiCheatOrNot
        mAntiCheatTime = timingTask.antiCheatTime * 1000L
        startCountDown()
    }

    /**
     * Uses the stored remainder, or the full total when that remainder is null or not positive.
     * For example, after a pause before the first tick the remainder is still 0. Nothing starts
     * unless both the total and the interval are positive, and in that case mCountDowning is not
     * set.
     */
    private fun startCountDown() {
        var mSumTimeLocal = mSumTime ?: 0L
        if (mSumTimeLocal <= 0) {
            mSumTimeLocal = mConstSumTime ?: 0L
        }
        var mIntervalCallbackLocal = mIntervalCallback ?: 0L
        if (mSumTimeLocal > 0 && mIntervalCallbackLocal > 0) {
            mCountDowning.set(true)
            mTimingTaskDownTimer = TimingTaskDownTimer(mSumTimeLocal, mIntervalCallbackLocal)
            // Arms the timeout only when it is not already armed and no hit is pending, so a
            // resume does not post a second one.
            if (mAntiCheat && !mAntiCheating && !mHitAntiCheat) {
                mAntiCheating = true
                mHandler.sendEmptyMessageDelayed(1, mAntiCheatTime)
            }
            if (null != mTimingTaskDownTimer) {
                mTimingTaskDownTimer?.start()
            }
        }
    }

    private fun closeCountTimeTask() {
        if (null != mTimingTaskDownTimer) {
            mTimingTaskDownTimer?.cancel()
            mTimingTaskDownTimer = null
        }
    }

    /**
     * Ignored unless the task asked to pause without network. The connection state is read from
     * NetworkUtils, not from the event.
     */
    @Subscribe
    fun onEventMainThread(event: NetChangeEvent) {
        if (!mPauseOnNoNet) {
            return
        }
        if (NetworkUtils.isNetworkConnected()) {
            resume()
        } else {
            pause()
        }
    }

    /**
     * When the user-operation path has already resumed after an idle hit, it returns true and the
     * plain resume is skipped.
     */
    fun onResume() {
        if (!invokeUserOperation()) {
            resume()
        }
    }

    fun onPause() {
        pause()
    }

    /**
     * Acts only while a countdown is live and paused, so repeated calls do nothing. It restarts
     * from the saved remainder with a fresh timer.
     */
    private fun resume() {
        if (mCountDowning.get() && mPausing) {
            if (DEBUG) {
                LogUtils.d(TAG, "resume")
            }
            closeCountTimeTask()
            startCountDown()
            mPausing = false
        }
    }

    /**
     * Acts only while a countdown is live and not paused. The saved remainder is the value at the
     * last tick, not the exact current time.
     */
    private fun pause() {
        if (mCountDowning.get() && !mPausing) {
            if (DEBUG) {
                LogUtils.d(TAG, "pause")
            }
            mSumTime = mTimingTaskDownTimer?.getRemainTime()
            closeCountTimeTask()
            mPausing = true
        }
    }

    val isCountDowning: Boolean
        get() = mCountDowning.get()

    /**
     * After this, network events and user operations are no longer received.
     */
    fun onDestroy() {
        EventBus.unregister(this)
        ReaderStateNotifier.removeListener(mNorvezaReaderCallback)
        closeCountTimeTask()
        closeAntiCheat()
        mPausing = false
    }

    /**
     * Removes every pending message on the handler, and the idle timeout is the only one it posts.
     */
    private fun closeAntiCheat() {
        mHitAntiCheat = false
        mAntiCheating = false
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Only sets the flag. The actual pause happens on the next onTick, so the countdown can run up
     * to one more interval.
     */
    override fun handleMessage(msg: Message) {
        mHitAntiCheat = true
        if (DEBUG) {
            LogUtils.d(TAG, "hit anti cheat")
        }
    }

    private inner class TimingTaskDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        private var mRemainTime = 0L

        fun getRemainTime(): Long {
            return mRemainTime
        }

        /**
         * Marks the countdown as over, so later pause and resume calls do nothing.
         */
        override fun onFinish() {
            mCountDowning.set(false)
            if (mCallback != null) {
                mCallback?.onFinish()
            }
        }

        /**
         * Reports the remaining ms together with the constant full total, for example (30000,
         * 60000) halfway through a 60 s task.
         */
        override fun onTick(millisUntilFinished: Long) {
            mRemainTime = millisUntilFinished
            if (null != mCallback) {
                mCallback?.onIntervalTimeTick(
                    millisUntilFinished,
                    if (mConstSumTime == null) 0 else mConstSumTime!!
                )
            }
            // An idle hit takes effect here, after the tick has already been reported.
            if (mHitAntiCheat) {
                pause()
            }
        }
    }

    /**
     * 各种状态回调类
     */
    interface OnTimingTaskCallback {
        /**
         * 计时结束
         */
        fun onFinish()

        /**
         * 间歇时间返回
         *
         * @param remainTime 剩余的时间
         */
        fun onIntervalTimeTick(remainTime: Long, sumTime: Long)
    }

    companion object {
        private val DEBUG = AppConfig.DEBUG
        private const val TAG = "TimingTaskHandler"
    }
}
