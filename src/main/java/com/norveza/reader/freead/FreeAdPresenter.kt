/*
 * Tracks a reader's remaining ad-free time in seconds. A value set from outside or fetched by a
 * background request starts a countdown timer. When the timer finishes, or a chapter turn triggers
 * it, the time is fetched again. More than 10 seconds restarts the timer on the UI thread, while
 * 10 or less in ad-free mode clears the mode and reports that the time is used up. A successful
 * monthly payment switches the module off, and onDestroy must be called to release the timer, the
 * executor and the event bus registration.
 */
package com.norveza.reader.freead

import android.os.CountDownTimer
import com.bravadex.android.readsdk.util.ThreadPools
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.event.Subscribe
import com.bravadex.android.utils.event.bus.EventBus
import com.norveza.payment.monthly.MonthlyPayResultEvent
import com.norveza.support.global.AppLog
import com.norveza.support.global.app.AppConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description 更新剩余免广时长
 */
class FreeAdPresenter {

    /**
     * Created on the first request, reused for later ones, and shut down in onDestroy.
     */
    private var mRequestFreeAdTimeExecutor: ExecutorService? = null

    /**
     * Remaining ad-free seconds. The timer turns this into milliseconds, and it is zeroed when the
     * timer finishes, so hasFreeAdTime then returns false.
     */
    private var mUserFreeAdTime: Long = 0

    private var mCountDownTimer: FreeAdCountDownTimer? = null

    private var mCallback: FreeAdPresenterCallback? = null

    /**
     * Gates chapter-turn requests, and a successful monthly payment clears it.
     */
    private var mHasAd = false

    /**
     * Atomic because the executor thread reads it while UI-thread code writes it.
     */
    private var mFreeAdMode = AtomicBoolean(false)

    fun setHasAd(hasAd: Boolean) {
        mHasAd = hasAd
    }

    fun isFreeAdEnabled(): Boolean = mHasAd

    init {
        // Each instance stays subscribed until onDestroy unregisters it.
        EventBus.register(this)
    }

    /**
     * 开通包月后，关闭免广模块
     */
    @Subscribe
    fun onEventMainThread(event: MonthlyPayResultEvent) {
        // A failed payment leaves ad state and the timer as they are.
        if (event.isSuccess) {
            mHasAd = false
            closeCountDownTimer()
        }
    }

    /**
     * 关闭计时器
     */
    private fun closeCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }
    }

    /**
     * 获取新的免广时间设置
     */
    fun setUserFreeAdTime(userFreeAdTime: Long) {
        dealSetUserFreeAdTime(userFreeAdTime, false)
    }

    /**
     * When isCurrentFreeAdMode is true, the timer restarts without a second onStartFreeAd. For
     * example, a refresh returning 300 during ad-free mode resets the timer to 300000 ms silently.
     */
    private fun dealSetUserFreeAdTime(userFreeAdTime: Long, isCurrentFreeAdMode: Boolean) {
        mUserFreeAdTime = userFreeAdTime
        mFreeAdMode.set(true)
        startFreeAdCountDown()
        if (!isCurrentFreeAdMode) {
            mCallback?.onStartFreeAd()
            if (DEBUG) {
                AppLog.d(TAG, "setUserFreeAdTime=" + mUserFreeAdTime + ",onStartFreeAd")
            }
        }
    }

    /**
     * 是否已开通免广时间
     */
    fun hasFreeAdTime(): Boolean {
        return mUserFreeAdTime > 0
    }

    private fun startFreeAdCountDown() {
        // Cancelling the old timer first keeps a single timer, so onFinish cannot fire twice.
        closeCountDownTimer()
        // For example, 120 seconds gives a 120000 ms countdown ticking every 1000 ms.
        mCountDownTimer = FreeAdCountDownTimer(mUserFreeAdTime * 1000, 1000)
        mCountDownTimer!!.start()
    }

    /**
     * 请求剩余免广时间
     */
    fun requestFreeAdTime(isTurnChapter: Boolean) {
        if (mRequestFreeAdTimeExecutor == null) {
            mRequestFreeAdTimeExecutor = ThreadPools.newExecutor("RequestFreeAdTimeThread")
        }
        mRequestFreeAdTimeExecutor?.execute {
            val task = FreeAdRequestTask()
            val netData = task.netData
            // A missing response or result counts as 0 and so falls into the used-up branch.
            val userFreeAdTime = netData?.result?.userFreeAdTime ?: 0
            // 剩余免广时长不足，启动按广告规则执行
            if (userFreeAdTime <= 10 && mFreeAdMode.get()) {
                // Only timer-driven requests can end ad-free mode; chapter-turn requests never
                // report use-up.
                if (!isTurnChapter) {
                    CommonUtils.runOnUiThread {
                        if (DEBUG) {
                            AppLog.d(TAG, "requestFreeAdTime:onFreeAdTimeUseUp")
                        }
                        // Clearing the mode before the callback means a later low result will not
                        // report use-up again.
                        mFreeAdMode.set(false)
                        mCallback?.onFreeAdTimeUseUp()
                    }
                }
            } else if (userFreeAdTime > 10) {
                // 免广时长充足，按当前免广模式更新
                CommonUtils.runOnUiThread {
                    if (DEBUG) {
                        AppLog.d(TAG, "requestFreeAdTime:setUserFreeAdTime")
                    }
                    // Passing the current mode makes onStartFreeAd fire only if the mode was off.
                    dealSetUserFreeAdTime(userFreeAdTime, mFreeAdMode.get())
                }
            }
        }
    }

    fun setFreeAdPresenterCallback(callback: FreeAdPresenterCallback) {
        this.mCallback = callback
    }

    fun onDestroy() {
        // 关闭计时器
        closeCountDownTimer()
        if (mRequestFreeAdTimeExecutor != null) {
            // shutdownNow also tries to interrupt a request that is still running.
            mRequestFreeAdTimeExecutor!!.shutdownNow()
            mRequestFreeAdTimeExecutor = null
        }
        EventBus.unregister(this)
        mFreeAdMode.set(false)
    }

    /**
     * 翻章触发接口请求
     */
    fun triggerTurnChapterRequest(delayTime: Long) {
        if (DEBUG) {
            AppLog.d(TAG, "triggerTurnChapterRequest:mHasAd=$mHasAd")
        }
        // Without ads there is nothing to free, so no request is made.
        if (mHasAd) {
            if (delayTime > 0) {
                // Both branches hop to the UI thread first, and requestFreeAdTime then posts the
                // network work to the executor.
                CommonUtils.runOnUiThread(
                    {
                        requestFreeAdTime(true)
                    },
                    delayTime
                )
            } else {
                CommonUtils.runOnUiThread {
                    requestFreeAdTime(true)
                }
            }
        }
    }

    private inner class FreeAdCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Intentionally empty because only completion matters.
         */
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            if (DEBUG) {
                AppLog.d(TAG, "onFinish=$mUserFreeAdTime")
            }
            // Zeroing before the request keeps hasFreeAdTime false until a fresh value arrives.
            mUserFreeAdTime = 0
            requestFreeAdTime(false)
        }
    }

    /**
     * The presenter invokes both methods on the UI thread.
     */
    interface FreeAdPresenterCallback {
        fun onStartFreeAd()
        fun onFreeAdTimeUseUp()
    }

    companion object {
        private const val TAG = "FreeAdPresenter"

        /**
         * Gates all debug logging in this class.
         */
        private val DEBUG = AppConfig.DEBUG
    }
}
