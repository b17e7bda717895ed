/*
 * Drives the reader page's gold-coin progress widget. Task data arrives through updateGoldCoinData
 * or a background fetch, is stored in mReadTaskData, and is pushed to the view while a TimingTask
 * counts down. When the handler calls onFinish, the state is fetched again, and this loop
 * continues until the returned status equals the all-done code. Whether the widget shows and
 * whether progress runs depend on the welfare switch and on the reader menu; starting or closing
 * voice playback reruns that check. The host must forward onResume, onPause and onDestroy, and
 * onDestroy unregisters the voice listener and stops the request executor.
 */
package com.norveza.reader.goldcoin

import android.app.Activity
import android.view.View
import com.bravadex.android.audio.VoiceServiceManager
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener
import com.bravadex.android.readsdk.util.ThreadPools
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.event.bus.EventBus
import com.norveza.analytics.TrackerManager
import com.norveza.android.utils.event.EnableRefreshAccountEvent
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.R
import com.norveza.operation.home.HomeOperationPresenter
import com.norveza.reader.NorvezaReaderPresenter
import com.norveza.reader.righttop.RightTopView
import com.norveza.reader.timingact.TimingTask
import com.norveza.reader.timingact.TimingTaskHandler
import com.norveza.router.SqRouter
import com.norveza.support.global.app.AppContextHolder
import com.norveza.user.LoginManager
import com.norveza.y4.common.file.ReaderUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class GoldCoinPresenter(
    private val mActivity: Activity,
    private var mGoldCoinView: GoldCoinView?,
    private val mReaderPresenter: NorvezaReaderPresenter?,
    private val rightTopView: RightTopView?
) : View.OnClickListener, TimingTaskHandler.OnTimingTaskCallback {
    /**
     * Computed once at construction, and the same key both registers and removes the voice
     * listener, so it must not change between init and onDestroy.
     */
    private var mBookId: String = ReaderUtils.getBookKeyFromInfo(mReaderPresenter?.bookInfo)

    //当前金币任务数据
    internal var mReadTaskData: GoldCoinTaskStateResponse.GoldCoinTaskData? = null

    /**
     * 金币是否有数据
     */
    private var mHasGoldCoinData = AtomicBoolean(false)

    /**
     * 当前是否显示金币
     */
    private var mShowGoldCoin = false

    /**
     * 金币进度是否显示
     */
    private var mEnableGoldCoinProgress = false

    /**
     * Rebuilt by initTimerTask whenever new data arrives; null means there is nothing to time.
     */
    private var mTimingTask: TimingTask? = null

    private val mTimingTaskHandler = TimingTaskHandler()
    /**
     * Created lazily by requestGoldCoinTaskState, then shut down and cleared in onDestroy.
     */
    private var mRequestExecutor: ExecutorService? = null

    /**
     * 阅读页tts切换回调
     */
    private val mVoiceCallback: EmptyVoicePlaybackListener = object : EmptyVoicePlaybackListener() {

        // Starting playback only re-evaluates the display and sends no request.
        override fun onVoicePlayStart(bookId: String) {
            updateGoldCoinViewAndFun()
        }

        override fun onVoicePlayClose(bookId: String) {
            updateGoldCoinViewAndFun()
            //关闭了听书，再去请求服务器
            requestGoldCoinTaskState()
        }
    }

    /**
     * This presenter is both the timer callback and the widget's click listener, so onFinish and
     * onClick land here.
     */
    init {
        mTimingTaskHandler.setCallback(this)
        mGoldCoinView?.setOnClickListener(this)
        VoiceServiceManager.getInstance().addListener(mVoiceCallback, mBookId)
    }

    /**
     * 更新金币数据
     *
     * @param readGoldCoinTaskData 金币数据
     */
    fun updateGoldCoinData(readGoldCoinTaskData: GoldCoinTaskStateResponse.GoldCoinTaskData?) {
        // With the switch off or no data, the widget hides and mHasGoldCoinData goes false, so
        // later updateGoldCoinState calls do nothing until valid data comes back.
        if (!HomeOperationPresenter.isWelfareEnable() || readGoldCoinTaskData == null) {
            closeGoldCoin()
            return
        }
        // The data is stored before the interval check, so the click scheme is still kept when the
        // interval is 0.
        mReadTaskData = readGoldCoinTaskData
        val interval = readGoldCoinTaskData.interval
        if (interval == 0) {
            //不显示
            closeGoldCoin()
            return
        }
        // Must be set before updateGoldCoinViewAndFun, because updateGoldCoinState returns early
        // while this flag is false.
        mHasGoldCoinData.set(true)
        initTimerTask(interval)
        updateGoldCoinViewAndFun()
        addGoldCoinShowStat()
    }

    /**
     * 关闭金币进度
     */
    private fun closeGoldCoin() {
        mHasGoldCoinData.set(false)
        // Closing calls the handler's onDestroy rather than onPause, so the countdown is stopped
        // rather than held for resuming.
        mTimingTaskHandler.onDestroy()
        mGoldCoinView?.visibility = View.GONE
    }

    /**
     * 检查开关并更新金币状态，此处不请求服务器
     */
    private fun updateGoldCoinViewAndFun() {
        // The flags have to be computed first, because updateGoldCoinState only reads them.
        checkGoldCoinEnable()
        updateGoldCoinState()
    }

    /**
     * 检查是否展示金币
     */
    private fun checkGoldCoinEnable() {
        if (!HomeOperationPresenter.isWelfareEnable()) {
            mShowGoldCoin = false
            mEnableGoldCoinProgress = false
            return
        }
        // A null reader presenter counts as the menu being hidden, so progress stays enabled.
        val menuShowing = mReaderPresenter?.isMenuShowing ?: false
        mShowGoldCoin = true
        // Example: welfare on and menu open give show=true and progress=false, so the widget is
        // visible but set to paused mode and the timer pauses.
        mEnableGoldCoinProgress = !menuShowing
    }

    /**
     * 根据mShowGoldCoin和是否有数据更新金币状态
     */
    private fun updateGoldCoinState() {
        if (!mHasGoldCoinData.get()) {
            return
        }
        if (mShowGoldCoin) {
            mGoldCoinView?.visibility = View.VISIBLE
            if (mEnableGoldCoinProgress) {
                mReadTaskData?.let { setGoldCoinProgress(it) }
                startTimingTask()
            } else {
                setGoldCoinTtsMode()
                // The visible-but-paused case keeps the widget on screen while the countdown
                // stops.
                onPause()
            }
        } else {
            mGoldCoinView?.visibility = View.GONE
            onPause()
        }
    }

    internal fun initTimerTask(interval: Int) {
        // A zero interval clears the task, which turns startTimingTask into a no-op.
        if (interval == 0) {
            mTimingTask = null
            return
        }
        // The interval is in seconds for the tick callback, so 30 becomes 30000 ms, and the sum is
        // at least 120: interval 30 gives 120, interval 300 gives 300.
        val sum = if (interval >= 120) interval else 120
        mTimingTask = TimingTask.Builder().setIntervalTimeCallback(interval * 1000L)
            .setSumTime(sum).setPauseOnNoNet(true).build()
    }

    /**
     * 设置进度
     *
     * @param readGoldCoinTaskData 进度数据
     */
    internal fun setGoldCoinProgress(readGoldCoinTaskData: GoldCoinTaskStateResponse.GoldCoinTaskData) {
        // Server updates from requestGoldCoinTaskState also pass through here, so this guard keeps
        // the bar frozen while the menu is open.
        if (!mEnableGoldCoinProgress) {
            return
        }
        val target = readGoldCoinTaskData.target
        val curProcess = readGoldCoinTaskData.curProcess
        val status = readGoldCoinTaskData.status
        val taskPrize = readGoldCoinTaskData.taskPrize
        mGoldCoinView?.setProgress(
            status,
            if (target > 0) curProcess * 1.0f / target else 1.0f,
            taskPrize?: ""
        )
    }

    /**
     * 设置文字tts模式
     */
    private fun setGoldCoinTtsMode() {
        mGoldCoinView?.setIsPause()
    }

    /**
     * 开始计时
     */
    internal fun startTimingTask() {
        if (mTimingTask == null) {
            return
        }
        // An already running countdown is resumed, so its elapsed time is not reset; otherwise the
        // current task is started fresh.
        if (mTimingTaskHandler.isCountDowning) {
            mTimingTaskHandler.onResume()
        } else {
            mTimingTask?.let {
                mTimingTaskHandler.startTimingTask(it)
            } ?: kotlin.run {
                throw NullPointerException("null cannot be cast to non-null type com.norveza.reader.timingact.TimingTask")
            }
        }
    }

    fun onPause() {
        mTimingTaskHandler.onPause()
    }

    /**
     * A refetch happens on resume only when the widget shows and progress is active.
     */
    fun onResume() {
        updateGoldCoinViewAndFun()
        if (mShowGoldCoin && mEnableGoldCoinProgress) {
            requestGoldCoinTaskState()
        }
    }

    /**
     * shutdownNow interrupts any request still queued or running, and listener removal uses the
     * same mBookId as registration.
     */
    fun onDestroy() {
        mTimingTaskHandler.onDestroy()
        mRequestExecutor?.apply {
            shutdownNow()
            mRequestExecutor = null
        }
        VoiceServiceManager.getInstance().removeListener(mVoiceCallback, mBookId)
    }

    override fun onIntervalTimeTick(remainTime: Long, sumTime: Long) {

    }

    /**
     * Each finished countdown triggers a fresh server fetch, and the response decides whether a
     * new countdown starts.
     */
    override fun onFinish() {
        requestGoldCoinTaskState()
    }

    /**
     * The network call runs synchronously on the executor thread, and view updates are posted back
     * to the UI thread.
     */
    private fun requestGoldCoinTaskState() {
        if (mRequestExecutor == null) {
            mRequestExecutor = ThreadPools.newExecutor("RequestReaderGoldCoinThread")
        }
        mRequestExecutor?.execute(Runnable {
            val result = GoldCoinTaskStateTask().netData
            // A null response, result or data leaves both the view and the timer untouched.
            result?.result?.data?.let { data ->
                mReadTaskData = data
                CommonUtils.runOnUiThread(Runnable {
                    EventBus.post(EnableRefreshAccountEvent())
                    setGoldCoinProgress(data)
                    // The all-done status (-1) ends the loop with no new timer; otherwise the
                    // returned interval rebuilds the task, and an interval of 0 leaves nothing to
                    // start.
                    if (GoldCoinTaskStateResponse.getStateAllDone() != data.status) {
                        initTimerTask(data.interval)
                        startTimingTask()
                    }
                })
            }
        })
    }

    /**
     * Tapping always logs the click with login state and stops auto page turning first, and the
     * task scheme opens only after a successful login.
     */
    override fun onClick(v: View?) {
        addGoldCoinClickStat(LoginManager.isLogin())
        if (true == mReaderPresenter?.isAutoTurning) {
            mReaderPresenter.exitAutoTurn()
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.auto_scroll_have_stop))
        }
        LoginManager.login(mActivity, object : LoginManager.OnLoginCompleteListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    SqRouter.create()
                        .openUrl(mReadTaskData?.scheme)
                }
            }
        })
    }

    /**
     * Sends an exposure event each time valid data with a nonzero interval is applied.
     */
    private fun addGoldCoinShowStat() {
        val exposeEvent = TrackerManager.ExposeEvent()
        exposeEvent.setPageId("page_read")
            .setActionId("page_read_gold_coin_expo")
            .setBookId(mBookId)
        TrackerManager.getInstance().track(exposeEvent)
    }

    private fun addGoldCoinClickStat(isLogin: Boolean) {
        val ctrlEvent = TrackerManager.CtrlEvent()
        ctrlEvent.setPageId("page_read")
            .setActionId("gold_coin_clk")
            .setBookId(mBookId)
            .putParam("has_login", if (isLogin) "1" else "0")
        TrackerManager.getInstance().track(ctrlEvent)
    }
}
