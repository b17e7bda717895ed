/*
 * Relays playback events from the audio layer to an OnlineVoicePresenter and its optional
 * PlayerController, turning presenter flags (need-buy, playing, pausing, stopping) into view state
 * codes. Query callbacks such as isLastChapter and isLoadingChapterInfo read straight from the
 * presenter, while chapter switches and retries call back into it. A private runnable on the main
 * handler refreshes progress once a second while playing: onRefreshProgress starts it, and
 * stopTimer or closeVoiceMode cancel it. Direct calls on the PlayerController are guarded by null
 * checks, since the presenter may have no view.
 */
package com.norveza.controller.voiceonline.presenter

import android.app.Activity
import android.app.Service
import android.content.Intent
import com.bravadex.android.audio.bean.VoiceProgressBean
import com.bravadex.android.audio.listener.VoiceControlListener
import com.bravadex.android.utils.task.Task
import com.bravadex.android.utils.task.TaskManager
import com.bravadex.android.utils.task.TaskResult
import com.norveza.audioonline.view.AudioOnlineActivity
import com.norveza.controller.voiceonline.service.OnlineVoicePlayerService
import com.norveza.support.global.app.ActivityStack
import com.norveza.support.global.app.AppContextHolder
import com.norveza.support.global.scheduler.TaskScheduler
import com.norveza.view.ListenBookFloatManager
import com.norveza.view.PlayerController

class OnlineVoicePresenterListener(presenter: OnlineVoicePresenter) : VoiceControlListener {
    /**
     * Started by onRefreshProgress and cancelled by stopTimer; its running flag keeps a second
     * copy from being posted.
     */
    private val mTimerRunnable: TimerRunnable = TimerRunnable()
    private val mHoldPresenter: OnlineVoicePresenter = presenter

    override fun checkSampleChapterWhenEnd(): Boolean {
        //  播放某章节结束，模拟方法
        return false
    }

    /**
     * When the presenter lives in an Activity and is already playing, the separate player service
     * is stopped; that service's onDestroy then saves the bookmark and destroys its own presenter.
     */
    override fun onServiceBinded() {
        val applicationContext = mHoldPresenter.mContext
        if (applicationContext is Activity) {
            if (mHoldPresenter.isPlaying) {
                val application = AppContextHolder.getApplication()
                application.stopService(Intent(application, OnlineVoicePlayerService::class.java))
            }
        }
    }

    /**
     * Progress, buffer and state are refreshed in that order, then the timer is started only if it
     * is not already running, autoStart is set and the chapter does not need buying.
     */
    override fun onRefreshProgress(progressBean: VoiceProgressBean?, autoStart: Boolean) {
        //  更新 seekBar进度和缓冲进度
        if (progressBean == null || mHoldPresenter.mPlayView == null) {
            return
        }
        mHoldPresenter.updateProgressView(progressBean, false)
        onRefreshBufferProgress(progressBean)
        onCurPlayStateChanged()
        if (!mTimerRunnable.running && autoStart && !mHoldPresenter.isAudioNeedBuy()) {
            mTimerRunnable.running = true
            TaskScheduler.getInstance().mainHandler.post(mTimerRunnable)
        }
    }

    override fun onSeekLoadingStart() {

    }

    override fun onSeekLoadingComplete() {

    }

    override fun onAudioStart(autoPlay: Boolean) {
        val mPlayView: PlayerController? = mHoldPresenter.mPlayView
        if (mPlayView != null) {
            mPlayView.onStateChanged(getSuccessStateCheckBuy())
        }
        if (autoPlay) {
            val mPlayView: PlayerController? = mHoldPresenter.mPlayView
            if (mPlayView != null) {
                mPlayView.setPlayState(0)
            }
        }
    }

    /**
     * Gives state 1 while the chapter needs buying and 0 otherwise, so start and stop events share
     * one mapping.
     */
    private fun getSuccessStateCheckBuy(): Int {
        //  状态：播放开始、结束、暂停和need buy
        return if (mHoldPresenter.isAudioNeedBuy()) 1 else 0
    }

    override fun onAudioStop(preparing: Boolean) {
        val mPlayView: PlayerController? = mHoldPresenter.mPlayView
        if (mPlayView != null) {
            mPlayView.onStateChanged(getSuccessStateCheckBuy())
        }
        if (!preparing) {
            val mPlayView: PlayerController? = mHoldPresenter.mPlayView
            if (mPlayView != null) {
                mPlayView.setPlayState(1)
            }
        }
    }

    override fun isLoadingChapterInfo(): Boolean {
        //	请求是否正在加载新的章节
        return mHoldPresenter.mVoiceDataModel.isLoading()
    }

    override fun isLastChapter(): Boolean {
        return mHoldPresenter.isLastChapter()
    }

    /**
     * Retries the remote load with the same arguments used after a local file error.
     */
    override fun onUrlNotArrived() {
        //  对应播放时无网络或未获取到url，重试
        mHoldPresenter.loadRemoteChapterAudio(false, true)
    }

    override fun isFirstChapter(): Boolean {
        return mHoldPresenter.isFirstChapter()
    }

    /**
     * No bounds check is made here; the view progress is cleared only when loadChapter returns
     * true.
     */
    override fun loadPreChapter() {
        //  进行切换上一章节时的处理
        val chapterIndex: Int = mHoldPresenter.getCurrentChapterIndex() - 1
        if (mHoldPresenter.loadChapter(chapterIndex, false)) {
            mHoldPresenter.clearViewProgress()
        }
    }

    /**
     * Same as loadPreChapter but with the current index plus one.
     */
    override fun loadNextChapter() {
        //  进行切换下一章节时的处理
        val chapterIndex: Int = mHoldPresenter.getCurrentChapterIndex() + 1
        if (mHoldPresenter.loadChapter(chapterIndex, false)) {
            mHoldPresenter.clearViewProgress()
        }
    }

    override fun onUrlEmpty(loadErr: Boolean) {
        val mPlayView: PlayerController? = mHoldPresenter.mPlayView
        if (mPlayView != null) {
            mPlayView.onStateChanged(2)
        }
        val mPlayView1: PlayerController? = mHoldPresenter.mPlayView
        if (mPlayView1 != null) {
            mPlayView1.setPlayState(1)
        }
    }

    override fun isChapterLoadError(): Boolean {
        return mHoldPresenter.mIsChapterLoadError
    }

    /**
     * The remaining time goes to clearSpDataTime before the view is updated; the result is always
     * true.
     */
    override fun onTimeRun(remainTime: Int, totalTime: Int): Boolean {
        //  更新定时器剩余时间
        mHoldPresenter.clearSpDataTime(remainTime)
        val mPlayView: PlayerController? = mHoldPresenter.mPlayView
        if (mPlayView != null) {
            mPlayView.onTimeRun(remainTime, totalTime)
        }
        return true
    }

    override fun saveBookmark() {
        mHoldPresenter.saveBookMark(false)
    }

    /**
     * A Service host stops itself; then stopFloat chooses between resetting the floating control
     * on the top Activity, skipped if there is none, or only clearing its cid.
     */
    override fun onServiceStop(stopFloat: Boolean) {
        if (mHoldPresenter.mContext is Service) {
            (mHoldPresenter.mContext as Service).stopSelf()
        }
        if (stopFloat) {
            val currentActivity: Activity? = ActivityStack.getTopActivity()
            if (currentActivity != null) {
                ListenBookFloatManager.getInstance().reset(currentActivity)
            }
        } else {
            ListenBookFloatManager.getInstance().setCid(null)
        }
    }

    override fun onRefreshBufferProgress(progressBean: VoiceProgressBean?) {
        //	更新缓冲进度
        val mPlayView: PlayerController? = mHoldPresenter.mPlayView

        if (progressBean != null && mPlayView != null) {
            //  vip章节限制只可以播放试听段
            if (mHoldPresenter.isAudioNeedBuy()) return

            // With percent 1, bufferedDuration is a percentage of the bar: max 1000 and 40 give
            // 400. Otherwise it is scaled by the chapter fileSize, e.g. max 1000, buffered 250 and
            // fileSize 1000 give 250; a zero or null size gives 0.
            val totalLength: Int = if (progressBean.percent == 1) {
                (mPlayView.getSeekBarMax() * progressBean.bufferedDuration / 100).toInt()
            } else {
                val chapterDataLength = mHoldPresenter.getPlayingData()?.fileSize

                if (chapterDataLength != 0L) {
                    chapterDataLength?.let { mPlayView.getSeekBarMax() * progressBean.bufferedDuration / it }?.toInt() ?: 0
                } else {
                    0
                }
            }

            val progress: Int = mPlayView.getSeekBarProgress()
            // Secondary progress never falls below the current progress: 400 against progress 500
            // shows 500.
            mPlayView.setSecondaryProgress(if (totalLength < progress) progress else totalLength)
        }
    }

    /**
     * Checks run by priority: need-buy wins over playing, and a paused or stopped player shows the
     * pair (3, 2) only while the view reports loading; every other case also gets (3, 2).
     */
    override fun onCurPlayStateChanged() {
        val mPlayView: PlayerController = mHoldPresenter.mPlayView ?: return

        if (mHoldPresenter.isAudioNeedBuy()) {
            mPlayView.onStateChanged(1)
            mPlayView.setPlayState(1)
        } else if (mHoldPresenter.isPlaying) {
            mPlayView.onStateChanged(0)
            mPlayView.setPlayState(0)
        } else if (mHoldPresenter.isPausing || mHoldPresenter.isStopping) {
            if (!mPlayView.isLoading) {
                mPlayView.onStateChanged(0)
                mPlayView.setPlayState(1)
                return
            }
            mPlayView.onStateChanged(3)
            mPlayView.setPlayState(2)
        } else {
            mPlayView.onStateChanged(3)
            mPlayView.setPlayState(2)
        }
    }

    override fun openReadActivity() {
        AudioOnlineActivity.start(mHoldPresenter.mContext, mHoldPresenter.mBookData, -1)
    }

    override fun closeVoiceMode() {
        stopTimer()
        saveBookmark()
    }

    /**
     * clearLocal runs on a worker thread before the UI-thread task reloads remote audio, so the
     * retry follows the cleanup.
     */
    override fun onLocalFilePlayError() {
        TaskManager("onLocalFilePlayError")
            .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {                                                      // 文件出错，就将其删除
                override fun onExecute(operation: TaskResult): TaskResult {
                    mHoldPresenter.clearLocal()
                    return operation
                }
            })
            .addTask(object : Task(Task.RunningStatus.UI_THREAD) {                                                        //  然后重试
                override fun onExecute(operation: TaskResult): TaskResult {
                    mHoldPresenter.loadRemoteChapterAudio(false, true)
                    return operation
                }
            })
            .execute()
    }

    /**
     * Both the flag and any pending post are cleared, so the chain ends whether or not a run is
     * queued.
     */
    fun stopTimer() {
        mTimerRunnable.running = false
        TaskScheduler.getInstance().mainHandler.removeCallbacks(mTimerRunnable)
    }

    private inner class TimerRunnable : Runnable {
        var running = false

        /**
         * Each run refreshes progress without buffer data and reposts itself after 1000 ms; it
         * clears running and stops when playback stops, running was cleared, or the presenter is
         * cache loading.
         */
        override fun run() {
            if (mHoldPresenter.isPlaying && running) {
                val progress = mHoldPresenter.progressBeanWithoutBuffer

                if (mHoldPresenter.isCacheLoading) {
                    running = false
                    return
                }
                mHoldPresenter.updateProgressView(progress, false)
                TaskScheduler.getInstance().mainHandler.postDelayed(this, 1000)
            } else {
                running = false
            }
        }

    }
}
