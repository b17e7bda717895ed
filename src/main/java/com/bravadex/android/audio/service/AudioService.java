/*
 * Runs audio playback for a page of voice content as a bound Android service, sitting between a
 * remote client and an AudioPlayerModel. Client calls arrive on the binder stub built in onCreate,
 * update the shared currentContent and drive the player. Player events return through
 * VoicePlayerListener and ProgressCallback and are forwarded to callbackListener over IPC, with
 * RemoteException logged rather than thrown. State changes also go out as broadcasts, and while
 * playback runs a runnable broadcasts progress every second. onCreate must run before any binder
 * call, since mVoiceManager, mBinder, timerManager and mHandler are all created there.
 */
package com.bravadex.android.audio.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravadex.android.audio.AudioConstants;
import com.bravadex.android.audio.R;
import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceParamsBean;
import com.bravadex.android.audio.bean.VoiceProgressBean;
import com.bravadex.android.audio.listener.ProgressCallback;
import com.bravadex.android.audio.listener.VoicePlayerListener;
import com.bravadex.android.audio.log.AudioRecordStub;
import com.bravadex.android.audio.manager.TimerManager;
import com.bravadex.android.audio.manager.VoiceNotificationManager;
import com.bravadex.android.audio.state.PlayState;
import com.bravadex.android.audio.state.PlayerState;
import com.bravadex.android.audio.state.StateEnum;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

public class AudioService extends BaseVoiceService {

    private static final String TAG = CommonUtils.addSqPrefix("AudioService");

    /**
     * Created in onCreate and handed to timerManager.start, so countdown ticks are posted on the
     * thread that created the service.
     */
    protected Handler mHandler;

    private Binder mBinder; //中枢，控制播放器和界面交互。

    /**
     * Set true in onBind and false in onUnbind.
     */
    private boolean mBound;
    /**
     * Set only after the close broadcast has called stopSelf. onUnbind checks it so that a service
     * already stopping does not start the close service again.
     */
    private boolean mStopped = false;

    /**
     * 播放管理类
     */
    private AudioPlayerModel mVoiceManager;
    /**
     * Created at the end of onCreate but idle until onPlayStart posts it. resetPlayback stops it
     * again.
     */
    private ProgressBroadcaster mProgressRunnable;


    /**
     * 广播关闭声音服务
     * 强制关闭当前正在播放的语音，并且如果传入bookid相等时也需要关闭播放语音。
     */
    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {

        // Closes playback when the broadcast forces it or when its book id matches the current
        // page. For example, bid "A" with currentContent.getBizId() "A" closes, while bid "A"
        // against "B" with no strong flag is ignored. An empty bid never matches.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean strongClose = intent.getBooleanExtra(
                    "EXTRA_AUDIO_STRONG_CLOSE", false);
            String bookid = intent.getStringExtra("EXTRA_AUDIO_BID");
            boolean isClose = intent.getBooleanExtra("EXTRA_AUDIO_CLOSE_SERVICE", false);
            AppLog.debug(TAG, "mCloseReceiver " + "strongClose:" + strongClose + " bid" + bookid);
            if (strongClose || (!TextUtils.isEmpty(bookid) && currentContent != null && TextUtils.equals(bookid, currentContent.getBizId()))) {
                // 关闭
                notifyPlayState(null, "close");//发送消息通知服务去停止
                close();

                // The client learns whether the service itself is going away, so it can drop its
                // binding instead of only resetting its UI.
                try {
                    if (callbackListener != null) {
                        callbackListener.onServiceStop(isClose);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Without EXTRA_AUDIO_CLOSE_SERVICE the player is closed but the service stays
                // alive, ready for the next play call.
                if (isClose) {
                    stopSelf();
                    mStopped = true;
                }
            }
        }
    };

    @Override
    public void setNotificationEnabled(boolean enabled) {

    }

    /**
     * 检测网络连接情况
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        // On each connectivity change, a connection that is up but not on Wi-Fi makes the player
        // raise the mobile-data confirmation through its callback.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isNetworkConnected() && !NetworkUtils.isWifi()) {
                    mVoiceManager.showNetWorkConfirmDialog();
                }
            }
        }
    };

    /**
     * 监听分钟数的广播，每分钟改变时通知保存书签。
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {

        // ACTION_TIME_TICK arrives once a minute. The client's minute callback is used to save a
        // bookmark, and it is only sent while the player reports playing.
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "mTimeReceiver " + "savebookmark");
            if (mVoiceManager.isPlaying()) { // 只有在播放的时候执行分钟
                try {
                    if (callbackListener != null) {
                        callbackListener.onMinuteClock();
                    }
                } catch (RemoteException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance, so they all share one currentContent and one
        // callbackListener.
        mBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        // startCloseService reads currentContent, so it must be non-null before calling.
        if (VoiceNotificationManager.getInstance().isShowing() && currentContent != null && !mStopped) {
            //通知栏显示中且服务未被停止时，启动关闭服务
            startCloseService();
        }
        // The check above needs both the notification showing and a page present; with no page,
        // startCloseService would have nothing to read.
        return super.onUnbind(intent);
    }


    @Override
    public void onCreate() {
        // Receivers are registered before mVoiceManager exists, and the network and time receivers
        // dereference it, so this order leaves a short window at startup.
        super.onCreate();
        mHandler = new Handler();
        timerManager = new TimerManager();

        // From API 33 a runtime receiver must declare whether it is exported. Below that, the
        // receiver is guarded by a permission named after this package, so a sender must hold that
        // permission for its close broadcast to be delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCloseReceiver, new IntentFilter("audio_sdk_boardcast_finish_service"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCloseReceiver, new IntentFilter("audio_sdk_boardcast_finish_service"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, intentFilter);
        IntentFilter timeIntentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(mTimeReceiver, timeIntentFilter);

        mVoiceManager = new AudioPlayerModel(this);
        // Translates player events into client callbacks. Each forward is skipped when no client
        // has registered a listener, and any IPC failure is only printed.
        mVoiceManager.setPlayerCallback(new VoicePlayerListener() {
            @Override
            public void onChapterComplete(boolean autoPlayNext) {
                // True means the chapter ended normally and the client should load the next one.
                // False means auto play was turned off, as onTimerStopped does for the
                // end-of-chapter mode, so playback closes, the timer resets and the timer_end
                // message shows.
                if (autoPlayNext) {
                    try {
                        if (callbackListener != null) {
                            callbackListener.loadNextChapter();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    close();
                    stopAndResetTimer();
                    ToastHelper.showShortToast(getString(R.string.timer_end));
                }
            }

            @Override
            public void onSampleEnd(boolean hasNextSample) {
                // With no further sample, playback ends the same way as a finished end-of-chapter
                // timer. Otherwise the client is asked to supply the next sample.
                if (!hasNextSample) {
                    close();
                    stopAndResetTimer();
                    ToastHelper.showShortToast(getString(R.string.timer_end));
                } else {
                    try {
                        if (callbackListener != null) {
                            callbackListener.onSampleComplete();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void initVoiceProgressInfo(VoiceProgressBean bean, boolean resetSeek) {
                try {
                    if (callbackListener != null) {
                        callbackListener.initVoiceProgressInfo(bean, resetSeek);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAudioStart(boolean pause) {
                try {
                    // The play-state broadcast and notification go out before the client is told,
                    // so outside controllers update even when no client is bound.
                    notifyPlayState(notificationBean, "playing");

                    if (callbackListener != null) {
                        callbackListener.onAudioStart(pause);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAudioStop(boolean pause) {
                try {
                    // resetPlayback runs first so the state machine and the progress broadcaster
                    // are stopped before the pause state is announced.
                    resetPlayback();
                    notifyPlayState(notificationBean, "pause");
                    if (callbackListener != null) {
                        callbackListener.onAudioStop(pause);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showNetWorkConfirmDialog() {
                try {
                    if (callbackListener != null) {
                        callbackListener.showNetWorkConfirmDialog();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUrlNotArrived() {
                try {
                    if (callbackListener != null) {
                        callbackListener.onUrlNotArrived();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLocalFilePlayError() {
                try {
                    if (callbackListener != null) {
                        callbackListener.onLocalFilePlayError();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSeekLoadingStart() {
                try {
                    if (callbackListener != null) {
                        callbackListener.onSeekLoadingStart();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSeekLoadingComplete() {
                try {
                    if (callbackListener != null) {
                        callbackListener.onSeekLoadingComplete();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayError(boolean isDirectUrl, boolean isRetry, boolean isRetryUrl, int what, int extra, String errormessage) {
                // Errors are only recorded under code 803 together with the current page. The
                // client is not notified, and nothing is logged when no page is set.
                if (currentContent != null) {
                    AudioRecordStub.log(803,
                            "isDirectUrl:" + isDirectUrl + "isRetry:" + isRetry + "isRetryUrl:" + isRetryUrl + "what:" + what + "extra:" + extra + "currentContent:"
                                    + currentContent + "exception:" + errormessage);
                }
            }

            @Override
            public void onInitFinished(long duration) {
                try {
                    if (callbackListener != null) {
                        callbackListener.onInitFinished(duration);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayEnd(long currentPosition) {
                try {
                    if (callbackListener != null) {
                        callbackListener.onPlayEnd(currentPosition);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        mVoiceManager.setProgressListener(new ProgressCallback() {
            @Override
            public void onProgressChanged(VoiceProgressBean progressBean) {
                try {
                    if (callbackListener != null) {
                        callbackListener.drawSelectedVoiceArea(progressBean);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // Entry point for the remote client. Most methods delegate to this service or to
        // mVoiceManager; the rest return fixed defaults.
        mBinder = new IVoiceListener.VoiceListenerStub() {
            @Override
            public void play(VoicePageContentData voicePageContentData, int statusCode, int offset, boolean samePage) throws RemoteException {
                // Status 0 with a stored page keeps that page and only refreshes its percent
                // progress, taking the duration from the argument when the stored one is 0. Any
                // other status, or no stored page, replaces currentContent with the argument.
                if (currentContent != null && statusCode == 0) {
                    currentContent.setPercentProgress(voicePageContentData.getPercentProgress());
                    if (currentContent.getDuration() == 0) {
                        currentContent.setDuration(voicePageContentData.getDuration());
                    }
                } else {
                    currentContent = voicePageContentData;
                }
                AppLog.debug(TAG, "play currentContent:" + currentContent);
                // Duration, played duration and total file size are pushed to the player from the
                // stored page before any decision about playing is made.
                updateProgress(currentContent.getDuration(), currentContent.getPlayedDuration());
                setPosition(currentContent.getTotalFileSize());
                // The urls and index come from the argument, not from the stored page. With status
                // 0 they can differ from what currentContent holds.
                List<String> urls = voicePageContentData.getContent();
                int index = voicePageContentData.getVoiceIndex();
                // An empty url list or an index outside it ends the call here, after the progress
                // values above have already been set.
                if (!urls.isEmpty() && index >= 0 && index < urls.size()) {
                    String url = urls.get(index);
                    // && binds tighter than ||. This reads as: not playing with status -6 or -5,
                    // or playing with status -1 while the player is on this same url. For example,
                    // idle with -5 plays the chapter, but playing with -1 on another url falls
                    // through to the last branch.
                    if (!isPlaying() && (statusCode == -6 || statusCode == -5)
                            || isPlaying() && statusCode == -1 && mVoiceManager.isPlayingUrl(url)) {

                        // A voice type of 1 marks a strong play. Offline and cached flags come
                        // from the stored page, not from the argument.
                        boolean isStrongPlay = voicePageContentData.getVoiceType() == 1;
                        playChapter(url, voicePageContentData.getPercentProgress(), isStrongPlay, currentContent.isOffline(), currentContent.isCached());

                        // Only status -5 adds the network check. With a connection, online content
                        // gets the mobile-data confirmation; with none, an error toast is shown
                        // instead.
                        if (statusCode == -5 && callbackListener != null) {
                            if (NetworkUtils.isNetworkConnected()) {
                                // 网络提示弹窗
                                if (!currentContent.isOffline()) {
                                    mVoiceManager.showNetWorkConfirmDialog();
                                }
                            } else {
                                ToastHelper.showShortToast(getString(R.string.net_error));
                            }
                        }
                    } else if (!isPlaying() && statusCode == 0) {
                        // Idle with status 0 does not start audio. setSpeed only stores the page's
                        // percent progress as the player's initial percent.
                        setSpeed(voicePageContentData.getPercentProgress());
                    } else {
                        // Every other case, such as status 0 while playing, plays the stored page
                        // through playContent when it has urls, then reports that page to the
                        // client.
                        List<String> contents = currentContent.getContent();
                        if (contents != null && !contents.isEmpty()) {
                            playContent(currentContent);
                        }
                        if (callbackListener != null) {
                            callbackListener.onVoicePlayCurrentPage(currentContent);
                        }
                    }
                }
            }

            @Override
            public void next() throws RemoteException {
                // Skipping either way stops the current audio. When auto play of the next chapter
                // is off, the timer is reset too, and through onTimerTick that switches auto play
                // back on.
                resetPlayback();
                if (!mVoiceManager.isAutoPlayNextChapter()) {
                    stopAndResetTimer();
                }
            }

            @Override
            public void pre() throws RemoteException {
                resetPlayback();
                if (!mVoiceManager.isAutoPlayNextChapter()) {
                    stopAndResetTimer();
                }
            }

            @Override
            public void pause() throws RemoteException {
                // Qualified call, since the stub's own pause() would otherwise recurse.
                AudioService.this.pause();
            }

            @Override
            public void close(boolean strongClose) throws RemoteException {
                // strongClose is not read. The playback is reset and a close state is broadcast,
                // but the service stays running.
                resetPlayback();
                notifyPlayState(notificationBean, "close");
            }

            @Override
            public void setNotificationBean(VoiceNotificationBean bean) throws RemoteException {
                // The stored bean is reused by every later notifyPlayState call. A bean flagged as
                // playing triggers an immediate pause-state notification.
                notificationBean = bean;
                if (bean != null && bean.isPlaying()) {
                    notifyPlayState(bean, "pause");
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                // Reports playing only when the state object and the player agree, so a stale PLAY
                // state after the player has stopped reads as false.
                return playerState.getState() == StateEnum.PLAY && mVoiceManager.isPlaying();
            }

            @Override
            public boolean isCacheLoading() throws RemoteException {
                return mVoiceManager.isCacheLoading();
            }

            @Override
            public boolean isPaused() throws RemoteException {
                return playerState.getState() == StateEnum.PAUSE;
            }

            @Override
            public boolean isSpeaking() throws RemoteException {
                return playerState.getState() == StateEnum.CLOSE;
            }

            @Override
            public void setVoiceCallbackListener(VoiceCallbackListener callbackLister) throws RemoteException {
                // Replaces the single listener that every forward in this service uses. Passing
                // null silences all client callbacks.
                callbackListener = callbackLister;
            }

            @Override
            public VoiceProgressBean getProgress(String url) throws RemoteException {
                // Built fresh on each call from the player's current values; see
                // buildProgressBean.
                return buildProgressBean(url);
            }

            @Override
            public void bindPlayer(IVoiceDataProvider dataProvider, VoiceCallbackListener callbackListener) throws RemoteException {

            }

            @Override
            public void setVoiceParams(VoiceParamsBean voiceParamsBean) throws RemoteException {

            }

            @Override
            public void startCountDownRunnable(int second, int type) throws RemoteException {
                // The timer callbacks come back to this service, which implements the timer
                // listener methods below.
                AudioService.this.startCountDownRunnable(second, type);
            }

            @Override
            public void stopTimeRunnable(int second, boolean forceClose) throws RemoteException {
                AudioService.this.stopTimeRunnable(second, forceClose);
            }

            @Override
            public boolean isTimeRunning() throws RemoteException {
                return AudioService.this.isTimeRunning();
            }

            @Override
            public boolean isAutoPlayNextChapter() throws RemoteException {
                return AudioService.this.isAutoPlayNextChapter();
            }

            @Override
            public VoicePageContentData getPageContent() throws RemoteException {
                // Returns the stored page itself, which the play method may have updated in place.
                return currentContent;
            }

            @Override
            public boolean isCacheExist(String cloudUrl) throws RemoteException {
                return AudioService.this.isCacheExist(cloudUrl);
            }

            @Override
            public boolean isMobileConfirm() throws RemoteException {
                return AudioService.this.isMobileConfirm();
            }

            @Override
            public void addBookMarkInfo() throws RemoteException {

            }

            @Override
            public String getChapterTitle(int offset) throws RemoteException {
                return null;
            }

            @Override
            public void changeSpeed(float speed) throws RemoteException {
                mVoiceManager.changeSpeed(speed);
            }

            @Override
            public void setChapterId(String id) throws RemoteException {

            }

            @Override
            public void changeAudioSpeaker(String speakerId) throws RemoteException {

            }

            @Override
            public int getCurrentCatalogIndex() throws RemoteException {
                return 0;
            }

            @Override
            public void setBookId(String bookId) throws RemoteException {

            }

            @Override
            public void switchPlayState() throws RemoteException {

            }

            @Override
            public void startDownloadSpeaker(SpeakerInfo info, OnSpeakerDownloadListener listener) throws RemoteException {

            }

            @Override
            public void setProgress(int progress, int indexPercent) throws RemoteException {

            }

            @Override
            public void setVoiceId(String id) throws RemoteException {

            }

            @Override
            public void stopPlayer() throws RemoteException {

            }

            @Override
            public void releaseResources() throws RemoteException {

            }

            @Override
            public void stopSpeaking() throws RemoteException {

            }

            @Override
            public VoiceParamsBean getVoiceParams() throws RemoteException {
                return null;
            }

            @Override
            public void resetPlayer() throws RemoteException {

            }

            @Override
            public IVoiceDataProvider getPlayer() throws RemoteException {
                return null;
            }

            @Override
            public int getCurrentChapterIndex() throws RemoteException {
                return 0;
            }

            @Override
            public List<SpeakerInfo> getSpeakerList() throws RemoteException {
                return null;
            }

            @Override
            public int getSpeakerIndex() throws RemoteException {
                return 0;
            }

            @Override
            public void clearBookmark() throws RemoteException {

            }

            @Override
            public Sentence getCurrentSentence() throws RemoteException {
                return null;
            }

            @Override
            public void jumpSpecificChapter(int index) throws RemoteException {

            }

            @Override
            public void jumpSpecificCatalog(int index) throws RemoteException {

            }

            @Override
            public boolean isFirstChapter() throws RemoteException {
                return false;
            }

            @Override
            public boolean isLastChapter() throws RemoteException {
                return false;
            }

            @Override
            public boolean isLoadingChapterContent() throws RemoteException {
                return false;
            }
        };


        // Created last so it exists before the first onPlayStart can post it.
        mProgressRunnable = new ProgressBroadcaster();
    }

    private boolean isAutoPlayNextChapter() {
        return mVoiceManager.isAutoPlayNextChapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The start intent carries
        // nothing this service reads.
        return START_STICKY;
    }

    @Override
    public boolean isPaused() {
        // This service-level check always answers false, while the binder's isPaused reads
        // playerState instead.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released before the receivers go away. Each of the three receivers
        // registered in onCreate is removed here.
        mVoiceManager.destroy();

        unregisterReceiver(mCloseReceiver);
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mTimeReceiver);
    }

    public void updateProgress(long duration, long position) {

        // Both values go straight to the player, which serves them back through getMaxDuration and
        // getCurProgress.
        mVoiceManager.setDurations(duration, position);
    }

    public void setPosition(long position) {
        mVoiceManager.setPlayProgress(position);
    }

    @Override
    protected boolean isChapterLoadError() {
        return super.isChapterLoadError();
    }

    /**
     * Combines the player's current progress, max duration and playable duration into a new bean.
     * For a non-empty url, buffered duration and percent are copied from the player's cached info
     * for it when that info exists; otherwise those fields keep their defaults.
     */
    public VoiceProgressBean buildProgressBean(String mp3Url) {
        VoiceProgressBean progressBean = new VoiceProgressBean();
        progressBean.setUrl(mp3Url);
        progressBean.setDuration(getCurrentProgress());
        progressBean.setPosition(getTotalProgress());
        progressBean.setBufferedPosition(mVoiceManager.getPlayableDuration());
        if (!TextUtils.isEmpty(mp3Url)) {
            VoiceProgressBean cacheInfoBean = getProgressBean(mp3Url);
            if (cacheInfoBean != null) {
                progressBean.setBufferedDuration(cacheInfoBean.getBufferedDuration());
                progressBean.setPercent(cacheInfoBean.getPercent());
            }
        }
        return progressBean;
    }

    public long getTotalProgress() {
        return mVoiceManager.getMaxDuration();
    }

    public long getCurrentProgress() {
        return mVoiceManager.getCurProgress();
    }

    public VoiceProgressBean getProgressBean(String url) {
        return mVoiceManager.getProgressBean(url);
    }

    public void setSpeed(float percentProgress) {
        mVoiceManager.setInitPercent(percentProgress);
    }

    /**
     * The two false flags are fixed for every call from here. The play method passes the page's
     * percent progress as the second argument.
     */
    public void playChapter(String path, float speed, boolean isForcePlay, boolean offlineVoice, boolean ignoreCompletion) {
        mVoiceManager.play(path, speed, false, false, isForcePlay, offlineVoice, ignoreCompletion);
    }

    @Override
    public void onPlayStart(VoicePageContentData voicePageContentData) {
        // Reads the url list, index, percent and flags from the argument, not from currentContent.
        List<String> urls = voicePageContentData.getContent();
        float percent = voicePageContentData.getPercentProgress();
        int index = voicePageContentData.getVoiceIndex();
        boolean isStrongPlay = voicePageContentData.getStrongMobilePlay() == 1;

        // Here a voice type of 1 is passed on as the offline flag, and the strong flag comes from
        // getStrongMobilePlay.
        boolean isOffline = voicePageContentData.getVoiceType() == 1;
        // Only the upper bound is checked. An index equal to or past the list size skips playback,
        // and the base class is still notified below.
        if (index < urls.size()) {
            mVoiceManager.playOrSeek(urls.get(index), percent, isStrongPlay, isOffline, voicePageContentData.isOffline(), voicePageContentData.isCached());

            // The running check keeps repeated play starts from posting a second loop, which would
            // double the rate of progress broadcasts.
            if (mProgressRunnable != null && !mProgressRunnable.isRunning()) {
                mProgressRunnable.setRunning(true);
                TaskScheduler.getInstance().getMainHandler().post(mProgressRunnable);
            }
        }

        super.onPlayStart(voicePageContentData);
    }


    @Override
    public void resetPlayback() {
        // The state machine is stopped first so any check during the rest of the reset already
        // sees the stopped state.
        playerState.stop(this);

        if (mProgressRunnable != null) {
            // Clearing the flag ends a run that is already due, and removing callbacks drops the
            // pending post. Both are needed so onPlayStart can start a clean loop later.
            mProgressRunnable.setRunning(false);
            TaskScheduler.getInstance().getMainHandler().removeCallbacks(mProgressRunnable);
        }

        super.resetPlayback();
    }

    @Override
    public void onResume() {
        // The player acts before the base class updates shared state, in this method and in the
        // two below.
        mVoiceManager.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mVoiceManager.pause();
        super.onPause();
    }

    @Override
    public void onClose() {
        mVoiceManager.stop();
        super.onClose();
    }

    @Override
    public void setPlayState(PlayerState playState) {
        AppLog.debug(TAG, "setCurrentVoiceState: " + playState.getState());
        playerState = playState;
    }

    @Override
    public void onPlayCompleted() {
        // A finished play only refreshes the client's play button. Chapter progression goes
        // through onChapterComplete instead.
        try {
            if (callbackListener != null) {
                callbackListener.onVoiceRefreshPlayButtonState();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    @Override
    protected void pauseForInterruption() {
        // Clearing readyToPlay makes repeated interruptions before a resume a no-op.
        // resumeFlag records whether playback was live and should come back.
        if (readyToPlay) {
            readyToPlay = false;
            interrupted = true;
            // Only live playback is paused and recorded for resume. A paused or idle player is
            // left as it is.
            if (isVoicePlaying()) {
                pause();
                resumeFlag = true;
                notifyPlayState(notificationBean, "pause");
            } else {
                resumeFlag = false;
            }
        }
    }

    @Override
    protected void resumeFromInterruption() {
        // Does nothing unless pauseForInterruption ran first. Playback resumes when it was live at
        // the interruption or is playing again now.
        if (interrupted) {
            if (resumeFlag || isVoicePlaying()) {
                // playContent(null) resumes the current content, after which the state object is
                // replaced with a PlayState.
                playContent(null);
                playerState = new PlayState();
                notifyPlayState(notificationBean, "playing");
                try {
                    if (callbackListener != null) {
                        callbackListener.onVoiceRefreshPlayButtonState();
                    }
                } catch (RemoteException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
            // Both flags are restored whether or not playback resumed, so the next interruption is
            // handled again.
            interrupted = false;
            readyToPlay = true;
        }
    }


    @Override
    protected void notifyPlayState(VoiceNotificationBean notificationBean, String playState) {
        // The base class handles the notification first. Then the state string maps to a broadcast
        // action: "playing", "pause" and "close" each have one, and any other string, or null,
        // sends nothing.
        super.notifyPlayState(notificationBean, playState);
        String action = null;
        Intent intent = new Intent();
        if ("playing".equals(playState)) {
            action = "com.norveza.controller.audio.action.PLAY";
        } else if ("pause".equals(playState)) {
            action = "com.norveza.controller.audio.action.PAUSE";
        } else if ("close".equals(playState)) {
            action = "com.norveza.controller.audio.action.CLOSE";
        }
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
            sendBroadcast(intent);
        }
    }

    public boolean isCacheExist(String path) {
        return mVoiceManager.isCacheExist(path);
    }


    /**
     * 控制播放器线程进行倒数
     */
    public void startCountDownRunnable(int timer, int type) {
        // Ticks are posted through mHandler, and this service receives onTimerTick,
        // onTimerFinished and onTimerStopped.
        timerManager.start(timer, type, mHandler, this);
    }

    /**
     * 控制播放器线程停止倒数
     */
    public void stopTimeRunnable(int timer, boolean isEnable) {
        timerManager.stop(timer, isEnable, this);
    }

    /**
     * 判断定时器是否开启
     */
    public boolean isTimeRunning() {
        // Also true when auto play of the next chapter is off. That end-of-chapter mode has no
        // countdown of its own in timerManager.
        return timerManager.isTimeRunning() || !mVoiceManager.isAutoPlayNextChapter();
    }

    /**
     * A tick with zeros resets the timer through the override below, which switches auto play of
     * the next chapter back on before the base class handles the values.
     */
    private void stopAndResetTimer() {
        onTimerTick(0, 0);
    }

    @Override
    public void onTimerTick(int pos, int time) {
        // Re-enable auto play of the next chapter if it was turned off
        if (!mVoiceManager.isAutoPlayNextChapter()) {
            mVoiceManager.setAutoPlayNextChapter(true);
        }

        super.onTimerTick(pos, time);
    }

    @Override
    public void onTimerFinished() {
        super.onTimerFinished();
        // Once the countdown runs out, playback is closed after the base class has handled the
        // finished timer.
        close();
    }

    @Override
    public void onTimerStopped(boolean isAtEndOfChapter) {
        super.onTimerStopped(isAtEndOfChapter);
        // True turns auto play of the next chapter on. False turns it off, so the next chapter end
        // closes playback through onChapterComplete instead of loading more.
        mVoiceManager.setAutoPlayNextChapter(isAtEndOfChapter);
    }

    @Override
    protected boolean isVoicePlaying() {
        // Same rule as the binder's isPlaying: the state object and the player must both report
        // playing.
        return playerState.getState() == StateEnum.PLAY && mVoiceManager.isPlaying();
    }

    @Override
    protected void openReadPage() {
        try {
            if (callbackListener != null) {
                callbackListener.openReadActivity();
            } else {
                startCloseService();
                AudioRecordStub.log(804, "VOICE_ACTION_JUMPTO:" + "mIVoiceCallbackListener is null");
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    @Override
    protected void playNextChapterAction() {
        try {
            if (callbackListener != null) {
                callbackListener.onVoicePlayNextChapter();
            } else {
                startCloseService();
                AudioRecordStub.log(804, "VOICE_ACTION_NEXT:" + "mIVoiceCallbackListener is null");
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    @Override
    protected void playPreChapterAction() {
        try {
            if (callbackListener != null) {
                callbackListener.onVoicePlayPreChapter();
            } else {
                startCloseService();
                AudioRecordStub.log(804, "VOICE_ACTION_NEXT:" + "mIVoiceCallbackListener is null");
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Starts the component named by AudioConstants.tag with the current book and chapter ids. Any
     * failure, including a null currentContent, is logged with its trace.
     */
    private void startCloseService() {
        try {
            Intent closeIntent = new Intent();
            // startService can throw IllegalStateException when the app is in the background on
            // newer Android, and currentContent may be null here. Both are logged instead
            // of propagated.
            closeIntent.setComponent(new ComponentName(this, AudioConstants.tag));
            closeIntent.putExtra("book_id", currentContent.getBizId());
            closeIntent.putExtra("chapter_id", currentContent.getChapterId());
            startService(closeIntent);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    public boolean isMobileConfirm() {
        return mVoiceManager.isMobileConfirm();
    }

    /**
     * Self-rescheduling runnable on the main handler that broadcasts current and total progress
     * every 1000 ms while running. setRunning(false) stops the loop at its next run.
     */
    private class ProgressBroadcaster implements Runnable {

        private boolean running;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            if (running) {
                long curPos = getCurrentProgress();
                long totalPos = getTotalProgress();
                Intent intent = new Intent();
                intent.setAction("com.norveza.controller.audio.action.PROGRESS");
                intent.putExtra("currentProgress", curPos);
                intent.putExtra("totalProgress", totalPos);
                sendBroadcast(intent);
                // Posting itself again keeps the loop alive. It stops once a run finds running
                // false or resetPlayback removes the pending post.
                TaskScheduler.getInstance().getMainHandler().postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    }
}
