/*
 * Drives audio playback in AudioService over a bound AIDL interface and relays the service's
 * callbacks to a VoiceControlListener. initAudioService starts and binds the service.
 * onServiceConnected registers this object as the callback, pushes the saved speed, and then
 * either resumes the session already playing or replays data that setAudioData received before the
 * connection existed. Commands such as play, pause, seekTo, next and closeVoice go through
 * mVoiceListener and do nothing while it is null, and remote failures in play, isPlaying and
 * getProgressBean start a rebind attempt. Many callbacks hop to the UI thread through
 * TaskScheduler before touching the listener.
 */
package com.bravadex.android.audio.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.bravadex.android.audio.AudioConstants;
import com.bravadex.android.audio.R;
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.audio.bean.VoiceDownloadInfo;
import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.bean.VoiceProgressBean;
import com.bravadex.android.audio.listener.VoiceControlListener;
import com.bravadex.android.audio.service.AudioService;
import com.bravadex.android.audio.utils.AudioUtils;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.BitmapUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the empty playback listener so that only the callbacks handled below need bodies. The
 * instance itself is handed to the service in onServiceConnected as the callback target.
 */
public class AudioPlayerPresenter extends EmptyVoicePlaybackListener {

    public static final String TAG = CommonUtils.addSqPrefix("AudioPlayerPresenter");

    /**
     * Remote interface to AudioService. It is null until onServiceConnected runs and again after
     * unBindVoiceService, and every command checks it through isIVoiceListenerNotNull first.
     */
    private IVoiceListener mVoiceListener;

    /**
     * UI-side receiver of playback events. onDestroy clears it, so each UI-thread runnable
     * re-checks it for null when it runs.
     */
    private VoiceControlListener mAudioPlayerPresenterListnener;

    /**
     * 是否绑定上了service
     */
    private boolean isBindService = false;

    /**
     * The chapter currently requested. onServiceConnected replays it, seekTo rebuilds the request
     * from it, and getProgressBean fills missing positions from its durations (in seconds).
     */
    protected VoiceDownloadInfo mAudioData;

    /**
     * Kept here so the value survives reconnection: onServiceConnected pushes it to a freshly
     * bound service.
     */
    protected float mSpeed = 1.0F;

    private Context mContext;

    /**
     * Set by closeVoice and closeVoiceMode, and cleared by every play, pause, next, pre and
     * stopVoice. While it is true, setAudioData refuses to start playback and onAudioStart closes
     * the voice again instead of notifying the UI.
     */
    private boolean mIsVoiceClosed = false;

    /**
     * Set in setAudioData once connected, and cleared when data arrives while the connection is
     * still pending; while true, onServiceConnected does not replay the data.
     */
    private boolean hasDealtSetBookInfo = false;

    /**
     * Reused by getMillTimeStr and cleared at the start of each call rather than allocated per
     * call.
     */
    private StringBuilder mTimeStringBuilder;

    /**
     * Cached dialog, rebuilt only when the activity chosen for it changes.
     */
    private SqAlertDialog mNetWorkConfirmDialog;

    private Activity mNetWorkConfirmActivity;

    public AudioPlayerPresenter(Context context) {
        mContext = context;
        mTimeStringBuilder = new StringBuilder();
    }

    public void setAudioPlayerPresenterListener(VoiceControlListener listener) {
        AppLog.debug(TAG, "setAudioPlayerPresenterListnener:" + listener);
        mAudioPlayerPresenterListnener = listener;
    }

    /**
     * The service is stopped only when it is not playing, so audio keeps going after this
     * presenter is gone. Unbinding happens in either case, then the listener and context are
     * dropped.
     */
    public void onDestroy() {
        if (!isPlaying()) {
            stopVoiceService();
        }
        unBindVoiceService();
        mAudioPlayerPresenterListnener = null;
        mContext = null;
    }

    /**
     * Binds only when no binding has been requested yet. isBindService becomes true at request
     * time, not at connection time.
     */
    public void checkBindService() {
        if (!isBindService) {
            initAudioService();
        }
    }

    /**
     * The speed is saved even while unbound, so onServiceConnected can apply it later. A failing
     * remote call is swallowed, and its stack trace is printed only in debug builds.
     */
    public void changeSpeed(float speed) {
        mSpeed = speed;
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.changeSpeed(speed);
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the service before binding so that it outlives the binding, which is why onDestroy
     * has to stop it separately. The flag is set right after the request, before
     * onServiceConnected, so setAudioData can tell a pending connection apart from no binding.
     */
    public void initAudioService() {
        Intent intent = new Intent(mContext, AudioService.class);
        mContext.startService(intent);
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        isBindService = true;
    }

    /**
     * Every step of the connect sequence runs inside one try block, so a remote failure skips the
     * remaining steps and is only logged.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mVoiceListener = IVoiceListener.VoiceListenerStub.asInterface(service);
            if (mVoiceListener != null) {
                try {
                    if (mAudioPlayerPresenterListnener != null) {
                        // The UI is told about the binding before the callback and speed are
                        // registered.
                        mAudioPlayerPresenterListnener.onServiceBinded();
                    }
                    mVoiceListener.setVoiceCallbackListener(AudioPlayerPresenter.this);
                    mVoiceListener.changeSpeed(mSpeed);
                    if (isPlaying()) {
                        VoicePageContentData pageContent = mVoiceListener.getPageContent();
                        AppLog.debug(TAG, "onServiceConnected: playing bid:"
                                + (pageContent == null ? "null" : pageContent.getChapterId())
                                + " newBookId:" + (mAudioData == null ? "null" : mAudioData.getChapterId()));

                        // A different book or chapter is playing: that session is closed without
                        // reporting an end, and the stored data is replayed unless setAudioData
                        // already handled it after connecting.
                        if (isDifferentData(pageContent)) {
                            mVoiceListener.close(false);
                            if (mAudioData != null && !hasDealtSetBookInfo) {
                                setAudioData(mAudioData, getInitPercent(null));
                            }
                        } else {
                            // The same content is still playing, so the current position is
                            // reported instead of restarting. The URL defaults to the stored one
                            // but is replaced by the entry at voiceIndex in the service's page
                            // content when that index lies within the list.
                            onPlayingServiceConnected();

                            String audioUrl = mAudioData == null ? "" : mAudioData.getAudioUrl();
                            if (pageContent != null && pageContent.getContent() != null
                                    && !pageContent.getContent().isEmpty()
                                    && pageContent.getVoiceIndex() >= 0
                                    && pageContent.getVoiceIndex() < pageContent.getContent().size()) {
                                audioUrl = pageContent.getContent().get(pageContent.getVoiceIndex());
                            }
                            if (mAudioPlayerPresenterListnener != null) {
                                mAudioPlayerPresenterListnener.onRefreshProgress(getProgressBean(audioUrl), true);
                            }
                        }
                    } else {
                        // Nothing is playing. Data that arrived while the connection was pending
                        // (flag false) is played now, from getInitPercent(null).
                        if (mAudioData != null && !hasDealtSetBookInfo) {
                            setAudioData(mAudioData, getInitPercent(null));
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * True only when both sides are present and either the biz ids differ, or the stored data has
     * a URL and the chapter ids differ. Because && binds tighter than ||, same biz id plus a
     * different chapter with an empty stored URL counts as the same data, and a null on either
     * side also counts as the same.
     */
    private boolean isDifferentData(VoicePageContentData data) {
        return data != null && mAudioData != null
                && (!TextUtils.equals(mAudioData.getBizId(), data.getBizId())
                || !TextUtils.isEmpty(mAudioData.getAudioUrl()) && !TextUtils.equals(mAudioData.getChapterId(), data.getChapterId()));
    }

    /**
     * Clears the remote handle together with the flag, so a later checkBindService rebinds from
     * scratch.
     */
    public void unBindVoiceService() {
        if (isBindService) {
            mContext.unbindService(mServiceConnection);
            mVoiceListener = null;
            isBindService = false;
        }
    }

    /**
     * Uses the application context, so it still works after onDestroy has cleared mContext.
     */
    public void stopVoiceService() {
        Intent intent = new Intent(AppContextHolder.getApplication(), AudioService.class);
        AppContextHolder.getApplication().stopService(intent);
    }

    public void setAudioData(VoiceDownloadInfo audioData, float initPercent) {
        setAudioData(audioData, initPercent, true);
    }

    /**
     * Null data is ignored and the previous data is kept. Once connected, any other book or
     * chapter that is playing is closed first. While the binding is pending, the data is only
     * stored and the flag is cleared so that onServiceConnected replays it. With no binding at all
     * the flow goes on to init, but play returns early without a remote handle.
     */
    public void setAudioData(VoiceDownloadInfo audioData,
                             float initPercent, boolean autoPlay) {
        if (audioData == null) {
            return;
        }
        mAudioData = audioData;
        if (isIVoiceListenerNotNull()) {
            hasDealtSetBookInfo = true;
            try {
                if (isPlaying()) {
                    VoicePageContentData pageContent = mVoiceListener.getPageContent();
                    if (isDifferentData(pageContent)) {
                        mVoiceListener.close(false);
                    }
                }
            } catch (Exception e) {
            }
        } else if (isBindService) {
            hasDealtSetBookInfo = false;
            return;
        }
        // After closeVoice or closeVoiceMode the data is kept but not played, until a play, pause,
        // next, pre or stopVoice call clears the flag.
        if (mIsVoiceClosed) {
            AppLog.debug(TAG, "setBookInfo voice is closed");
            return;
        }
        AppLog.debug(TAG, "setBookInfo play: " + initPercent);

        init(initPercent, autoPlay);
    }

    /**
     * Override hook for the start position used when onServiceConnected replays pending data. The
     * base version always returns 0.
     */
    protected float getInitPercent(VoiceDownloadInfo downloadInfo) {
        return 0f;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * The choice is made in this order: a local file or service-side cache plays at once; an
     * earlier mobile-data confirmation plays as a confirmed mobile request; Wi-Fi plays normally;
     * anything else sends the request with play type -5. An empty URL plays nothing.
     */
    private void init(float initPercent, boolean autoPlay) {
        String audioUrl = mAudioData.getAudioUrl();
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        if (AudioUtils.isFileExist(audioUrl) || isCacheExist(audioUrl)) {
            play(initPercent, autoPlay);
        } else if (isMobileConfirm()) {
            mobilePlay(initPercent, autoPlay);
        } else if (NetworkUtils.isWifi()) {
            play(initPercent, autoPlay);
        } else {
            initAudioWhenMobile(initPercent);
        }
    }

    /**
     * The cover bitmap is rounded with an 8dp corner radius. When no bitmap is loaded, the
     * AudioConstants.errorCode resource is decoded instead. showDeskLyric is passed on as the
     * bean's playing flag.
     */
    public void setNotificationBean(String clsName, String bookName, String chapterName, String imgUrl,
                                    boolean showDeskLyric) {
        if (isIVoiceListenerNotNull()) {
            try {
                VoiceNotificationBean bean = new VoiceNotificationBean();
                bean.setBookName(bookName);
                bean.setChapterName(chapterName);
                Bitmap bitmap = ImageLoader.getInstance().getBitmap(imgUrl);
                if (bitmap != null) {
                    bitmap = BitmapUtils.toRoundedCorner(bitmap, DisplayUtils.dip2px(AppContextHolder.getApplication(), 8.0F));
                }
                if (bitmap != null) {
                    bean.setIcon(bitmap);
                } else {
                    bean.setIcon(
                            BitmapFactory.decodeResource(AppContextHolder.getApplication().getResources(),
                            AudioConstants.errorCode));
                }
                bean.setPlaying(showDeskLyric);
                mVoiceListener.setNotificationBean(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void play(float initPercent) {
        play(initPercent, true);
    }

    /**
     * autoPlay maps to play type -1 and false maps to -6. The service receives these values as
     * they are.
     */
    public void play(float initPercent, boolean autoPlay) {
        play(mAudioData, false, autoPlay ? -1 : -6, initPercent);
    }

    private void initAudioWhenMobile(float initPercent) {
        play(mAudioData, false, -5, initPercent);
    }

    /**
     * Same as play, but the request is marked as already confirmed for mobile data (isLastConfirm
     * = 1).
     */
    public void mobilePlay(float initPercent, boolean autoPlay) {
        play(mAudioData, true, autoPlay ? -1 : -6, initPercent);
    }

    /**
     * Clears the closed flag before closing, so the closed state does not persist after a stop.
     * reportEnd is forwarded to the service's close call.
     */
    public void stopVoice(boolean reportEnd) {
        mIsVoiceClosed = false;
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.close(reportEnd);
                statisticsListeningTime(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Override hook whose result goes into the request bean's cached flag on every play and seek.
     */
    protected boolean isForceErrWhenLoadFailed() {
        return false;
    }

    /**
     * The closed flag is reset even when the method then returns early for lack of a binding or
     * data. An empty URL still sends a request, with an empty list, after telling the UI through
     * onUrlEmpty(false).
     */
    private void play(VoiceDownloadInfo info, boolean isLastConfirm, int playType, float seek) {
        mIsVoiceClosed = false;
        if (!isIVoiceListenerNotNull()) {
            return;
        }
        if (info == null) {
            return;
        }
        List<String> audioUrlList = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getAudioUrl())) {
            audioUrlList.add(info.getAudioUrl());
        } else if (mAudioPlayerPresenterListnener != null) {
            mAudioPlayerPresenterListnener.onUrlEmpty(false);
        }
        // The constructor's cached argument comes from the download info. It is then overwritten
        // by isForceErrWhenLoadFailed, so that hook decides the flag that gets sent.
        VoicePageContentData bean = new VoicePageContentData(info.getBizId(), audioUrlList, info.getChapterId(),
                0, seek, isLastConfirm ? 1 : 0, info.getDuration(), info.getBufferedDuration(),
                info.getFileSize(), info.isCached() ? 1 : 0);
        bean.setCached(isForceErrWhenLoadFailed());
        bean.setOffline(info.isOffline());
        // The notification is refreshed from mAudioData, not from info. The two are the same
        // object on every path in this class.
        setNotificationBean(mContext.getClass().getName(), mAudioData.getBookName(),
                mAudioData.getChapterName(), mAudioData.getCoverUrl(), false);
        try {
            mVoiceListener.play(bean, playType,
                    0, false);
            statisticsListeningTime(false);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
            restartOnAudioProcessKilled();
        }
    }

    public void pause() {
        mIsVoiceClosed = false;
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.pause();
                statisticsListeningTime(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeking is sent as a new play request with play type 0 and the given percent. Unlike play,
     * it does not reset the closed flag, refresh the notification or record listening time.
     * Without stored data or a URL nothing is sent.
     */
    public void seekTo(float percent) {
        if (isIVoiceListenerNotNull()) {
            List<String> audioUrlList = new ArrayList<>();
            if (mAudioData != null && !TextUtils.isEmpty(mAudioData.getAudioUrl())) {
                audioUrlList.add(mAudioData.getAudioUrl());
                VoicePageContentData bean = new VoicePageContentData(mAudioData.getBizId(), audioUrlList, mAudioData.getChapterId(),
                        0, percent, 0, mAudioData.getDuration(), mAudioData.getBufferedDuration(),
                        mAudioData.getFileSize(), mAudioData.isCached() ? 1 : 0);
                bean.setCached(isForceErrWhenLoadFailed());
                bean.setOffline(mAudioData.isOffline());
                try {
                    mVoiceListener.play(bean, 0,
                            0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void next() {
        mIsVoiceClosed = false;
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.next();
                statisticsListeningTime(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pre() {
        mIsVoiceClosed = false;
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.pre();
                statisticsListeningTime(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false while unbound. A remote failure also triggers a rebind, so this status check
     * can start a reconnection.
     */
    public boolean isPlaying() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isPlaying());
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
                restartOnAudioProcessKilled();
            }
        }
        return false;
    }

    public boolean isPausing() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isPaused());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isCacheLoading() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isCacheLoading());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isCacheExist(String url) {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isCacheExist(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isMobileConfirm() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isMobileConfirm());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike the other status queries, this one defaults to true when the service is unbound or
     * the call fails.
     */
    public boolean isAutoPlayNextChapter() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isAutoPlayNextChapter());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void startCountDownRunnable(int what, int duration) {
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.startCountDownRunnable(what, duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopTimeRunnable(int what, boolean isGoToNext) {
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.stopTimeRunnable(what, isGoToNext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTimeRunning() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isTimeRunning());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns duration divided by position from the current progress, or 0 when there is no
     * progress or the position is not positive. For example, duration 30000 and position 120000
     * give 0.25.
     */
    public float getCurPercent() {
        float percent = 0;
        VoiceProgressBean audioBean = getCurProgressBean();
        if (audioBean != null && audioBean.getPosition() > 0) {
            percent = (float) (audioBean.getDuration()) / audioBean.getPosition();
        }
        return percent;
    }

    public VoiceProgressBean getProgressBeanWithoutBuffer() {
        return getProgressBean("");
    }

    /**
     * Null when there is no data or no URL. Otherwise the result is queried for the stored URL.
     */
    public VoiceProgressBean getCurProgressBean() {
        if (mAudioData == null) {
            return null;
        }
        String audioUrl = mAudioData.getAudioUrl();
        if (TextUtils.isEmpty(audioUrl)) {
            return null;
        }
        return getProgressBean(audioUrl);
    }

    /**
     * Gaps are filled from the stored data, whose durations are in seconds: a non-positive
     * position becomes duration × 1000 (180 gives 180000). When the position is valid but the
     * stored duration is not, the position divided by 1000 is written back into the data, so
     * 245000 gives 245. A missing buffered position gets the same treatment from
     * getBufferedDuration.
     */
    public VoiceProgressBean getProgressBean(String audioUrl) {
        if (isIVoiceListenerNotNull()) {
            try {
                VoiceProgressBean result = mVoiceListener.getProgress(audioUrl);
                if (result != null && mAudioData != null) {
                    if (result.getPosition() <= 0) {
                        result.setPosition(mAudioData.getDuration() * 1000L);
                    } else if (mAudioData.getDuration() <= 0) {
                        mAudioData.setDuration(result.getPosition() / 1000);
                    }
                    if (result.getBufferedPosition() <= 0) {
                        result.setBufferedPosition(mAudioData.getBufferedDuration() * 1000L);
                    }
                }
                return result;
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
                restartOnAudioProcessKilled();
            }
        }
        return null;
    }

    /**
     * Returns the service's isSpeaking result, or false when unbound or the call fails.
     */
    public boolean isStopping() {
        if (isIVoiceListenerNotNull()) {
            try {
                return (mVoiceListener.isSpeaking());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isIVoiceListenerNotNull() {
        return mVoiceListener != null;
    }

    /**
     * Negative input is clamped to 0 and rounded to whole seconds (1499 ms gives 1, 1500 gives 2).
     * When the hour string is not "00", hours fold into minutes, so "01" and "02" produce "62" in
     * front of the seconds. If parsing fails, the minute string is used unchanged.
     */
    public String getMillTimeStr(long millSeconds) {
        if (millSeconds < 0) {
            millSeconds = 0;
        }
        int seconds = Math.round(millSeconds / 1000F);

        mTimeStringBuilder.setLength(0);
        String hourStr = AudioUtils.formatHours(seconds);
        String minuteStr = AudioUtils.formatMinutes(seconds);
        String secondsStr = AudioUtils.formatSeconds(seconds);

        if (TextUtils.equals(hourStr, "00")) {
            return mTimeStringBuilder.append(minuteStr)
                    .append(":")
                    .append(secondsStr).toString();
        } else {
            try {
                int minute = Integer.parseInt(hourStr) * 60 + Integer.parseInt(minuteStr);
                minuteStr = String.valueOf(minute);
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }

            return mTimeStringBuilder.append(minuteStr)
                    .append(":")
                    .append(secondsStr).toString();
        }
    }

    public boolean isVoiceClosed() {
        return mIsVoiceClosed;
    }

    /**
     * Sets the closed flag before closing, so a late onAudioStart from the service closes again
     * instead of updating the UI.
     */
    public void closeVoice(boolean playNext) {
        mIsVoiceClosed = true;
        AppLog.debug(TAG, "closeVoice");
        if (isIVoiceListenerNotNull()) {
            try {
                mVoiceListener.close(playNext);
                statisticsListeningTime(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook called with true after close, pause, next and pre, and with false after a play request
     * succeeds. The base version does nothing.
     */
    protected void statisticsListeningTime(boolean isClose) {

    }

    /**
     * Reports the service as stopped (which posts an unbind to the UI thread) and then asks for a
     * binding if none is recorded. Its own failures are only logged.
     */
    private void restartOnAudioProcessKilled() {
        try {
            onServiceStop(false);
            checkBindService();
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * Hook run from onServiceConnected when the service is already playing this presenter's
     * content.
     */
    protected void onPlayingServiceConnected() {

    }

    @Override
    public void onPlayEnd(long bid) throws RemoteException {
    }

    @Override
    public void onTurnPrevChapter(boolean force) throws RemoteException {
    }

    @Override
    public void onTurnNextChapter(boolean force) throws RemoteException {
    }

    @Override
    public void onTurnNextPage(boolean force) throws RemoteException {
    }

    @Override
    public void loadNextPage() throws RemoteException {
    }

    @Override
    public void dismissVoiceCloseDialog() throws RemoteException {
    }

    @Override
    public void onVoicePlayCurrentPage(VoicePageContentData bean) throws RemoteException {
    }

    /**
     * Called from the service and posted to the UI thread. If the listener asks for an end check
     * to stop, playback ends; otherwise the next chapter is loaded.
     */
    @Override
    public void onSampleComplete() {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener == null) {
                    return;
                }
                boolean shouldCloseListener = mAudioPlayerPresenterListnener.checkSampleChapterWhenEnd();
                if (shouldCloseListener) {
                    onChapterPlayEnd();
                } else {
                    try {
                        loadNextChapter();
                    } catch (Exception e) {
                        if (AppConfig.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void drawSelectedVoiceArea(final VoiceProgressBean progress) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onRefreshBufferProgress(progress);
                }
            }
        });
    }

    @Override
    public void loadNextChapter() throws RemoteException {
        loadNextChapter(true);
    }

    /**
     * Skipped while chapter info is loading. On the last chapter it shows a toast and, when
     * autoPlayWhenLast is set, ends playback. Otherwise the service advances first and then the UI
     * loads the next chapter.
     */
    public void loadNextChapter(final boolean autoPlayWhenLast) {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener == null) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isLoadingChapterInfo()) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isLastChapter()) {
                    ToastHelper.showShortToast(AppContextHolder.getApplication()
                            .getString(R.string.audio_unfind_next_chapter));
                    if (autoPlayWhenLast) {
                        onChapterPlayEnd();
                    }
                } else {
                    next();
                    mAudioPlayerPresenterListnener.loadNextChapter();
                }
            }
        });
    }

    /**
     * Zeroes the timer display, sets the closed flag, then closes with an end report. stopVoice
     * clears the closed flag again as its first step.
     */
    protected void onChapterPlayEnd() {
        try {
            onTimeRun(0, 0);
            closeVoiceMode();
            stopVoice(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the next-chapter path: on the first chapter only a toast is shown, and nothing else
     * happens.
     */
    @Override
    public void loadPrvChapter() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener == null) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isLoadingChapterInfo()) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isFirstChapter()) {
                    ToastHelper.showShortToast(AppContextHolder.getApplication()
                            .getString(R.string.audio_unfind_pre_chapter));
                } else {
                    pre();
                    mAudioPlayerPresenterListnener.loadPreChapter();
                }
            }
        });
    }

    /**
     * Only sets the flag and does not talk to the service. Actual closing happens in closeVoice,
     * stopVoice or onAudioStart.
     */
    @Override
    public void closeVoiceMode() throws RemoteException {
        mIsVoiceClosed = true;
        AppLog.debug(TAG, "closeVoiceMode");
    }

    @Override
    public void onVoiceChapterLoadError() throws RemoteException {
    }

    @Override
    public void onVoiceSpeechError(int errorCode, String errorMessage) throws RemoteException {
    }

    @Override
    public void onVoiceUnHandleError() throws RemoteException {
    }

    /**
     * Same as loadNextChapter except that on the last chapter it only shows the toast and never
     * ends playback.
     */
    @Override
    public void onVoicePlayNextChapter() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener == null) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isLoadingChapterInfo()) {
                    return;
                }
                if (mAudioPlayerPresenterListnener.isLastChapter()) {
                    ToastHelper.showShortToast(AppContextHolder.getApplication()
                            .getResources().getString(R.string.audio_unfind_next_chapter));
                } else {
                    next();
                    mAudioPlayerPresenterListnener.loadNextChapter();
                }
            }
        });
    }

    @Override
    public void onVoicePlayPreChapter() throws RemoteException {
        loadPrvChapter();
    }

    @Override
    public void onVoiceRefreshPlayButtonState() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug(TAG, "onVoiceRefreshPlayButtonState mAudioPlayerPresenterListnener:"
                        + mAudioPlayerPresenterListnener);
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onCurPlayStateChanged();
                }
            }
        });
    }

    /**
     * percent is taken from the bean as it arrived, before the position is filled in. A
     * non-positive duration is then rebuilt as the filled position times that percent. Missing
     * position and buffered position come from the stored data's seconds × 1000.
     */
    @Override
    public void initVoiceProgressInfo(final VoiceProgressBean progressBean, final boolean refreshMilliSecond)
            throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null && progressBean != null) {
                    float percent = (float) (progressBean.getDuration()) / progressBean.getPosition();
                    if (progressBean.getPosition() <= 0 && mAudioData != null) {
                        long duration = mAudioData.getDuration() * 1000L;
                        progressBean.setPosition(duration);
                    }
                    if (progressBean.getBufferedPosition() <= 0 && mAudioData != null) {
                        long bufferedDuration = mAudioData.getBufferedDuration() * 1000L;
                        progressBean.setBufferedPosition(bufferedDuration);
                    }
                    if (progressBean.getDuration() <= 0) {
                        long recDuration = (long) (progressBean.getPosition() * percent);
                        progressBean.setDuration(recDuration);
                    }
                    mAudioPlayerPresenterListnener.onRefreshProgress(progressBean, refreshMilliSecond);
                }
            }
        });
    }

    @Override
    public void onTimeRun(final int minute, final int seconds) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onTimeRun(minute, seconds);
                }
            }
        });
    }

    /**
     * If the voice was closed while the start was in flight, it is closed again and the UI is not
     * told that playback started.
     */
    @Override
    public void onAudioStart(final boolean isHandle) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsVoiceClosed) {
                    closeVoice(false);
                } else if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onAudioStart(isHandle);
                }
            }
        });
    }

    @Override
    public void onAudioStop(final boolean hasNext) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onAudioStop(hasNext);
                }
            }
        });
    }

    /**
     * The UI sees an audio stop before the service stop, and the binding is dropped afterwards on
     * the UI thread whether or not a listener exists.
     */
    @Override
    public void onServiceStop(final boolean hasEvent) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onAudioStop(false);
                    mAudioPlayerPresenterListnener.onServiceStop(hasEvent);

                }
                unBindVoiceService();
            }
        });
    }

    @Override
    public void openReadActivity() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.openReadActivity();
                }
            }
        });
    }

    @Override
    public void onInitFinished(long bid) throws RemoteException {

    }

    @Override
    public void onChapterChanged(int index, String chapterId, String chapterName, boolean isAuto) throws RemoteException {

    }

    @Override
    public void onCatalogChanged(boolean jump) throws RemoteException {

    }

    @Override
    public void onPlaySentence(Sentence sentence) throws RemoteException {

    }


    /**
     * The dialog goes on the top activity, or on the one below it when the top one is null or
     * finishing. Without a network connection only a toast is shown. Otherwise the dialog is built
     * for a new activity, or shown again if it is hidden.
     */
    @Override
    public void showNetWorkConfirmDialog() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity[] activities = ActivityStack.getActivityStack();
                if (activities == null) {
                    return;
                }
                Activity activity = null;
                int index = activities.length - 1;
                int preIndex = index - 1;
                if (index >= 0 && activities[index] != null && !activities[index].isFinishing()) {
                    activity = activities[index];
                } else if (preIndex >= 0 && activities[preIndex] != null && !activities[preIndex].isFinishing()) {
                    activity = activities[preIndex];
                }
                if (activity == null) {
                    AppLog.debug(TAG, "top activity: null");
                    return;
                }
                AppLog.debug(TAG, "top activity:" + activity + " isFinishing:" + activity.isFinishing());
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.showShortToast(
                            AppContextHolder.getApplication()
                            .getResources()
                            .getString(R.string.net_error));
                } else if (mNetWorkConfirmDialog == null || mNetWorkConfirmActivity != activity) {
                    // The dialog is reused while the chosen activity stays the same, and built
                    // again for a different activity.
                    mNetWorkConfirmActivity = activity;
                    mNetWorkConfirmDialog = new SqAlertDialog.Builder(activity)
                            .setTitle("确认网络情况")
                            .setTitleViewVisible(true)
                            .setCloseButtonVisible(false)
                            .setCanceledOnTouchOutside(false)
                            .setGravity(Gravity.BOTTOM)
                            .setMessage("当前处于非wifi网络条件下，继续使用可能会产生流量费用")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining stops playback with an end report and tells the UI
                                    // that audio stopped.
                                    stopVoice(true);
                                    if (mAudioPlayerPresenterListnener != null) {
                                        mAudioPlayerPresenterListnener.onAudioStop(false);
                                    }
                                }
                            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming resumes at the ratio computed the same way as
                                    // getCurPercent, marked as confirmed for mobile data, but only
                                    // if data is still stored.
                                    float percent = 0;
                                    VoiceProgressBean audioBean = getCurProgressBean();
                                    if (audioBean != null && audioBean.getPosition() > 0) {
                                        percent = (float) (audioBean.getDuration()) / audioBean.getPosition();
                                    }
                                    if (mAudioData != null) {
                                        mobilePlay(percent, true);
                                    }
                                }
                            }).show2();
                } else if (!mNetWorkConfirmDialog.isShowing()) {
                    mNetWorkConfirmDialog.show();
                }
            }
        });
    }

    /**
     * For data that is not cached, the current progress is saved into the data in seconds
     * (duration 90500 gives 90) and the UI is asked to reload the chapter info. For cached data,
     * playback is stopped without an end report.
     */
    @Override
    public void onUrlNotArrived() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    if (mAudioData != null && !mAudioData.isCached()) {
                        VoiceProgressBean progressBean = getCurProgressBean();
                        if (progressBean != null) {
                            mAudioData.setProgress((int) (progressBean.getDuration() / 1000));
                        }
                        mAudioPlayerPresenterListnener.onUrlNotArrived();
                        AppLog.debug(TAG, "onUrlNotArrived reload chapterInfo");
                    } else {
                        AppLog.debug(TAG, "onUrlNotArrived stop");
                        stopVoice(false);
                        if (mAudioPlayerPresenterListnener != null) {
                            mAudioPlayerPresenterListnener.onAudioStop(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLocalFilePlayError() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onLocalFilePlayError();
                }
            }
        });
    }

    @Override
    public void onSeekLoadingStart() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onSeekLoadingStart();
                }
            }
        });
    }

    @Override
    public void onSeekLoadingComplete() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioPlayerPresenterListnener != null) {
                    mAudioPlayerPresenterListnener.onSeekLoadingComplete();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without posting. The listener is copied to a local first, so a
     * concurrent onDestroy cannot null it between the check and the call.
     */
    @Override
    public void onMinuteClock() throws RemoteException {
        VoiceControlListener listener = mAudioPlayerPresenterListnener;
        if (listener != null) {
            listener.saveBookmark();
        }
    }

    /**
     * Also answers synchronously, returning false once the listener has been cleared.
     */
    @Override
    public boolean isChapterLoadError() throws RemoteException {
        VoiceControlListener listener = mAudioPlayerPresenterListnener;
        return listener != null && listener.isChapterLoadError();
    }

    private void onStartRead() {
    }

    private void onEndRead(String msg) {
    }

    @Override
    public void onVoicePlayStart(String msg) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartRead();
                AppLog.debug(TAG, "onVoicePlayStart");
            }
        });
    }

    @Override
    public void onVoicePlayPause() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEndRead(null);
                AppLog.debug(TAG, "onVoicePlayPause");
            }
        });
    }

    @Override
    public void onVoicePlayResume() throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartRead();
                AppLog.debug(TAG, "onVoicePlayResume");

            }
        });
    }

    /**
     * The UI leaves voice mode only when the closed book id matches the stored biz id. Closes for
     * other books are just logged.
     */
    @Override
    public void onVoicePlayClose(final String bookId) throws RemoteException {
        TaskScheduler.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioData != null && TextUtils.equals(bookId, mAudioData.getBizId())) {
                    if (mAudioPlayerPresenterListnener != null) {
                        mAudioPlayerPresenterListnener.closeVoiceMode();
                    }
                }
                onEndRead(bookId);
                AppLog.debug(TAG, "onVoicePlayClose");
            }
        });
    }
}
