/*
 * Base class for a playback service that owns a PlayerState object, routes every play, pause and
 * stop through it and keeps a foreground notification in step. Control arrives from three sides:
 * broadcasts carrying a notification tag, handled by VoiceReceiver; events from
 * AudioInterceptManager; and direct calls from subclasses. Requests and reports for the client,
 * such as chapter changes, close and timer ticks, go back through the remote callbackListener,
 * which is null once unbound, so each use is guarded. onCreate registers the receiver and the
 * intercept manager, and onDestroy undoes both after stopping the timer.
 */
package com.bravadex.android.audio.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravadex.android.audio.aidl.VoiceCallbackListener;
import com.bravadex.android.audio.bean.VoiceNotificationBean;
import com.bravadex.android.audio.bean.VoicePageContentData;
import com.bravadex.android.audio.manager.AudioInterceptManager;
import com.bravadex.android.audio.manager.TimerManager;
import com.bravadex.android.audio.manager.VoiceNotificationManager;
import com.bravadex.android.audio.state.CloseState;
import com.bravadex.android.audio.state.PlayerState;
import com.bravadex.android.audio.state.StateEnum;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.AppLog;

public abstract class BaseVoiceService extends Service implements
        TimerManager.TimerCallback, VoicePlaybackListener {

    public static final String TAG = CommonUtils.addSqPrefix("BaseVoiceService");

    /**
     * When false, notifyPlayState returns at once, so neither the foreground state nor the
     * notification is touched.
     */
    private boolean notificationEnabled = true;

    /**
     * Must be assigned before onDestroy, which calls stop on it without a null check.
     */
    protected TimerManager timerManager;
    protected VoiceNotificationBean notificationBean;
    protected VoicePageContentData currentContent;

    protected VoiceReceiver voiceReceiver;

    /**
     * Starts in CloseState; play, pause and stop are delegated to whichever state object is
     * current, and isVoicePlaying compares its getState() with PLAY.
     */
    protected PlayerState playerState = new CloseState();

    /**
     * While interrupted is true, playContent starts playback without posting the "playing"
     * notification.
     */
    protected boolean interrupted = false;
    /**
     * playContent resets needRefresh to false and readyToPlay to true after each start.
     */
    protected boolean needRefresh = false;
    protected boolean readyToPlay = true;

    protected boolean resumeFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initReceiver();
        audioInterceptManager.register();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared so later events skip remote calls instead of reaching a client that has unbound.
        callbackListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the timer, drops both registrations made in onCreate, then takes the "close"
        // notification path, which calls stopForeground.
        timerManager.stop(timerManager.getId(), true, this);
        unregisterReceiver(voiceReceiver);
        audioInterceptManager.unregister();
        notifyPlayState(notificationBean, "close");
    }

    private void initReceiver() {
        voiceReceiver = new VoiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norveza.controller.intent.action.VOICE_PLAY");
        filter.addAction("com.norveza.controller.intent.action.VOICE_CLOSE");
        filter.addAction("com.norveza.controller.intent.action.VOICE_PRE");
        filter.addAction("com.norveza.controller.intent.action.VOICE_NEXT");
        filter.addAction("com.norveza.controller.intent.action.VOICE_PAUSE");
        filter.addAction("com.norveza.controller.intent.action.VOICE_JUMPTO");

        // From Android 13 the receiver is registered as not exported; on older versions the
        // permission argument limits which senders may deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(voiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(voiceReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    protected abstract void pauseForInterruption();

    protected abstract void resumeFromInterruption();

    /**
     * For "close" the service leaves the foreground and removes the notification; for any other
     * state it goes foreground only when the notification manager reports nothing showing, so
     * repeated calls don't re-post it. In every case update() then runs with the same bean and
     * state, and any Throwable is logged rather than thrown.
     */
    protected void notifyPlayState(VoiceNotificationBean bean, String state) {
        try {
            if (!notificationEnabled)
                return;
            if ("close".equals(state)) {
                stopForeground(true);
            } else {
                if (!VoiceNotificationManager.getInstance().isShowing()) {
                    Notification notification = VoiceNotificationManager.getInstance().getNotification(bean, state);
                    // getNotification may return null, in which case the service stays out of the
                    // foreground but update still runs.
                    if (null != notification) {
                        startForeground(VoiceNotificationManager.ID,
                                notification);
                    }
                }
            }
            VoiceNotificationManager.getInstance().update(bean, state);
        } catch (Throwable e) {
            AppLog.debug(TAG, e.getMessage());
        }
    }


    /**
     * Acts only when the tag extra equals the expected value; a missing action or tag is ignored.
     */
    public class VoiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String tag = intent
                    .getStringExtra("com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY");
            AppLog.info(TAG, "[VoiceReceiver] action=" + action + ",value=" + tag);
            if (action != null && !TextUtils.isEmpty(tag)
                    && "com.norveza.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE".equals(tag)) {
                switch (action) {
                    case "com.norveza.controller.intent.action.VOICE_PLAY": //播放,是否播放需要根据播放器状态决定
                        // Play is acted on only when not already playing; if the client reports a
                        // chapter load error, a toast chosen by network state is shown and nothing
                        // is played.
                        if (!isVoicePlaying()) {
                            //还得判断当前有没有正在下载的失败状态
                            if (isChapterLoadError()) {
                                if (NetworkUtils.isNetworkConnected()) {
                                    ToastHelper.showShortToast(getString(R.string.chapter_error_reopen));
                                } else {
                                    ToastHelper.showShortToast(getString(R.string.net_error));
                                }
                                return;
                            }
                            // Passing null replays currentContent, the last content given to
                            // playContent.
                            playContent(null);
                        }
                        break;
                    case "com.norveza.controller.intent.action.VOICE_CLOSE"://关闭，状态已知，不需要判断
                        closeVoice();
                        break;
                    case "com.norveza.controller.intent.action.VOICE_NEXT": //下一章，状态已知，不需要判断
                        playNextChapterAction();
                        break;
                    case "com.norveza.controller.intent.action.VOICE_PRE": //上一章，状态已知，不需要判断
                        playPreChapterAction();
                        break;
                    case "com.norveza.controller.intent.action.VOICE_PAUSE": //暂停，状态已知，需要判断
                        //如果前状态为播放，则执行暂停
                        if (isVoicePlaying()) {
                            pause();
                        }
                        break;
                    case "com.norveza.controller.intent.action.VOICE_JUMPTO": //页面跳转，跟播放无关
                        openReadPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Remote callback whose every call is wrapped for RemoteException; it is set to null in
     * onUnbind.
     */
    protected VoiceCallbackListener callbackListener;

    protected boolean isChapterLoadError() {
        try {
            if (null != callbackListener) {
                // True only when the remote side says so; a null listener or a RemoteException
                // gives false.
                if (callbackListener.isChapterLoadError()) {
                    return callbackListener.isChapterLoadError();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A non-null argument replaces currentContent; with null the last content is replayed, and if
     * there is none the call does nothing. Steps run in order: dismiss the client's close dialog,
     * post the notification unless interrupted, request audio focus, then start the state object.
     */
    protected void playContent(VoicePageContentData contentData) {
        //如果传入了contentData,先用这个播放
        if (null != contentData) {
            currentContent = contentData;
        }
        if (currentContent == null) {
            return; //没有缓存，没有传入数据，这个时候就不进行任何处理
        }
        try {
            if (null != callbackListener) {
                callbackListener.dismissVoiceCloseDialog();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
        if (!interrupted) {
            notifyPlayState(notificationBean, "playing");
        }
        audioInterceptManager.requestAudioFocus();
        playerState.play(this, currentContent);
        needRefresh = false;
        readyToPlay = true;
    }

    protected void pause() {
        playerState.pause(this);
        notifyPlayState(notificationBean, "pause");
    }

    /**
     * Informs the client through closeVoiceMode first, then stops playback via close(), which
     * makes no remote call of its own.
     */
    protected void closeVoice() {
        try {
            if (null != callbackListener) {
                callbackListener.closeVoiceMode();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
        close();
    }

    protected void close() {
        // Stops through the state object, then the "close" notification path takes the service out
        // of the foreground.
        playerState.stop(this);
        notifyPlayState(notificationBean, "close");
    }

    protected boolean isVoicePlaying() {
        return playerState.getState() == StateEnum.PLAY;
    }

    protected void openReadPage() {
        try {
            if (null != callbackListener) {
                callbackListener.openReadActivity();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    protected void playNextChapterAction() {
        try {
            if (null != callbackListener) {
                callbackListener.onVoicePlayNextChapter();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    protected void playPreChapterAction() {
        try {
            if (null != callbackListener) {
                callbackListener.onVoicePlayPreChapter();
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    @Override
    public void onTimerFinished() {
        ToastHelper.showShortToast(getString(R.string.timer_end));
    }

    @Override
    public void onTimerStopped(boolean isStopped) {
        AppLog.debug(TAG, "AudioService onStop immediately: " + isStopped);
    }

    /**
     * Forwards the remaining time to the client; nothing is sent while unbound.
     */
    @Override
    public void onTimerTick(int remainingSeconds, int remainingMinutes) {
        try {
            if (null != callbackListener) {
                callbackListener.onTimeRun(remainingSeconds, remainingMinutes);
            }
        } catch (RemoteException e) {
            AppLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Null content is ignored; otherwise the client receives its bizId.
     */
    @Override
    public void onPlayStart(VoicePageContentData contentData) {
        if (contentData == null) return;
        try {
            if (null != callbackListener) {
                callbackListener.onVoicePlayStart(contentData.getBizId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            if (null != callbackListener) {
                callbackListener.onVoicePlayResume();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            if (null != callbackListener) {
                callbackListener.onVoicePlayPause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * onClose and resetPlayback both report closure through notifyVoiceClose.
     */
    @Override
    public void onClose() {
        notifyVoiceClose();
    }

    @Override
    public void onIdle() {

    }

    public void resetPlayback() {
        notifyVoiceClose();
    }

    private void notifyVoiceClose() {
        try {
            // Falls back to an empty id when no content has been played.
            String bookId = "";
            if (currentContent != null) {
                bookId = currentContent.getBizId();
            }
            if (null != callbackListener) {
                callbackListener.onVoicePlayClose(bookId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges events from AudioInterceptManager into this service: pause and resume go to the
     * abstract interruption hooks, and stop pauses the state object and shows the paused
     * notification instead of closing. Toggle switches between pause() and playContent(null) based
     * on isVoicePlaying.
     */
    protected final AudioInterceptManager audioInterceptManager = new AudioInterceptManager(new AudioInterceptManager.InterceptCallback() {
        @Override
        public void pausePlayback() {
            pauseForInterruption();
        }

        @Override
        public void resumePlayback() {
            resumeFromInterruption();
        }

        @Override
        public void stopPlayback() {
            playerState.pause(BaseVoiceService.this);
            notifyPlayState(notificationBean, "pause");
        }

        @Override
        public void togglePlayPause() {
            if (isVoicePlaying()) {
                pause();
            } else {
                playContent(null);
            }
        }

        @Override
        public boolean isPlaying() {
            return isVoicePlaying();
        }

        @Override
        public void next() {
            try {
                if (null != callbackListener) {
                    // Next is forwarded only while playing, whereas pre is forwarded in any state.
                    if (isVoicePlaying()) {
                        callbackListener.onVoicePlayNextChapter();
                    }
                }
            } catch (RemoteException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }

        @Override
        public void pre() {
            try {
                if (null != callbackListener) {
                    callbackListener.onVoicePlayPreChapter();
                }
            } catch (RemoteException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
    });
}
