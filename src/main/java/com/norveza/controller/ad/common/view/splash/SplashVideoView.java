/*
 * Plays a splash video muted and ties its playback to the host activity's lifecycle. show loads
 * only when Wi-Fi is connected. Once the player is prepared, playback starts; only then are the
 * skip button and click handling added, and the countdown starts 400 ms later. Player callbacks,
 * plus the lifecycle fragment's resume, pause and destroy calls, move playState. Each transition
 * updates playStats before reporting a play event, and teardown runs once, from window detach or
 * the fragment's destroy, whichever comes first.
 */
package com.norveza.controller.ad.common.view.splash;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.PlayProgress;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.utils.NetworkUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.feed.life.ActivityFinder;
import com.norveza.controller.ad.common.view.feed.life.LifeCallback;
import com.norveza.controller.ad.common.view.feed.life.LifeListenerFragment;
import com.norveza.controller.ad.common.view.feed.FeedAd2.FeedVideoAdListener;
import com.norveza.controller.player.MediaPlayerBase;
import com.norveza.controller.player.view.VideoView;

public class SplashVideoView extends SplashBaseView {

    // 播放状态：0 未开始，1 播放中，2 暂停，3 结束，4 出错
    private int playState = 0;
    // 加载中被暂停，准备好后立即暂停
    private boolean pauseBeforePrepared;
    private boolean destroyed;
    /**
     * Video length in milliseconds, cached by getDuration once the player reports a positive
     * value.
     */
    private long mDuration;
    private String videoUrl;
    private VideoView videoView;
    private Context mContext;
    private AdInfo2 adData;
    /**
     * Set just before loading; onVideoPrepared uses it to choose event 4 over 5 for the play-start
     * report.
     */
    private boolean autoPlayed;
    private Handler mMainHandler;
    private boolean verticalVideo;
    private FeedVideoAdListener videoListener;
    /**
     * Playback statistics carried by every play event; each state change updates its position
     * before reporting.
     */
    private final PlayProgress playStats = new PlayProgress();

    public SplashVideoView(Context context, int duration, SplashListener listener,
                           AdRequest adInfo, AdInfo2 adData, String skipText, boolean disableAllAreaClickable, boolean countdownEnabled) {
        super(context, duration, listener, adInfo, adData, skipText, disableAllAreaClickable, countdownEnabled);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        videoView = new VideoView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(videoView, lp);
        // Main-looper handler, so the delayed show report runs on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        videoView.setAspectRatio(1);
    }

    public void setVideoData(AdInfo2 adData, String videoUrl) {
        this.adData = adData;
        this.videoUrl = videoUrl;
    }

    public void setVideoAdListener(FeedVideoAdListener videoListener) {
        this.videoListener = videoListener;
    }

    public void show() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】show video and try to load video when wifi, " +
                    "mVideoUrl : " + videoUrl);
        }
        play();
    }

    /**
     * Without Wi-Fi nothing loads: there is no show callback, no skip button and no countdown.
     */
    private void play() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (NetworkUtils.isWifiConnected(mContext)) {
            autoPlayed = true;
            startVideoLoad();
        }
    }

    private void startVideoLoad() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】start to load video to play, mVideoUrl : "
                    + videoUrl);
        }
        // The player is muted, and the three listeners route preparation, errors and completion
        // into this view's handlers.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMute(true);
        videoView.setOnPreparedListener(new MediaPlayerBase.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerBase mp) {
                onVideoPrepared();
            }
        });
        videoView.setOnErrorListener(new MediaPlayerBase.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerBase mp, int what, int extra) {
                onVideoError(what, extra);
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayerBase.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerBase mp) {
                onVideoComplete();
            }
        });
        if (videoListener != null) {
            videoListener.onVideoLoad();
        }
        // The show callback and event 1 go out 300 ms after loading begins, without waiting for
        // the player to be prepared.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashShow();
                }
                EventReporter2.report(new AdEventData.Builder()
                        .setAdInfo(adData).setAdSlot(adInfo)
                        .setEventId(1).build());
            }
        }, 300);
    }

    private void onVideoPrepared() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onVideoPrepared, start");
        }
        videoView.start();
        playState = 1;
        playStats.updatePosition(videoView.getCurrentPosition(), getDuration());
        playStats.start();
        reportPlayEvent(autoPlayed ? 4 : 5);
        if (videoListener != null) {
            videoListener.onVideoAdStartPlay();
        }
        // A pause that arrived while loading is applied now. The video has just started, so
        // onPause sees state 1 and pauses it.
        if (pauseBeforePrepared) {
            pauseBeforePrepared = false;
            onPause();
        }
        // Skip and click handling are added only after preparation, so while loading the view
        // offers neither.
        createSkipButton();
        setupBannerClick();
        setupAreaClick();
        // Counts down from the constructor's duration in seconds, starting 400 ms after the player
        // is prepared; this call does not consult countdownEnabled.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCountDownTimer.start();
            }
        }, 400);
    }

    private void onVideoError(int what, int extra) {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onVideoError, what : " + what + ", extra : "
                    + extra);
        }
        // The error path sets state 4 and sends an error event 3 with AD_PLAY_ERROR, then play
        // event 8 carrying what and extra. Both listeners follow; the splash listener gets what as
        // the code and extra inside the message.
        playState = 4;
        reportError(AdError.AD_PLAY_ERROR);
        playStats.setError(what, extra);
        playStats.updatePosition(videoView.getCurrentPosition(), getDuration());
        reportPlayEvent(8);

        if (videoListener != null) {
            videoListener.onVideoError(what, extra);
        }
        if (listener != null) {
            listener.onShowError(what, "VideoError:" + extra);
        }
    }

    private void onVideoComplete() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onVideoComplete");
        }

        // Completion sets state 3 and reports event 7 but does not end the splash; onAdTimeOver
        // still comes only from the countdown.
        playState = 3;
        playStats.updatePosition(videoView.getCurrentPosition(), getDuration());
        playStats.onComplete();
        reportPlayEvent(7);

        if (videoListener != null) {
            videoListener.onVideoAdComplete();
        }
    }

    private void onResume() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onResume, mPlayState : " + playState);
        }
        // A resume while still loading, with the player visible, cancels a pause recorded during
        // loading, so the video plays once prepared.
        if (playState == 0 && videoView.getVisibility() == VISIBLE) {
            pauseBeforePrepared = false;
        }
        // Only a paused video whose player is visible restarts; completed or failed videos stay as
        // they are.
        if (playState == 2 && videoView.getVisibility() == VISIBLE) {
            playState = 1;
            videoView.start();
            playStats.onResume();
            if (videoListener != null) {
                videoListener.onVideoAdContinuePlay();
            }
        }
    }

    private void onPause() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onPause, mPlayState : " + playState);
        }
        // Only a playing video is paused; a pause while loading is kept until it is prepared.
        if (playState == 0) {
            pauseBeforePrepared = true;
        }
        if (playState == 1) {
            videoView.pause();
            playState = 2;
            playStats.updatePosition(videoView.getCurrentPosition(), getDuration());
            playStats.onPause();
            reportPlayEvent(6);

            if (videoListener != null) {
                videoListener.onVideoAdPaused();
            }
        }
    }

    /**
     * Reached both from window detach and from the fragment's onDestroy; only the first call
     * tears down.
     */
    private void onDestroy() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.d("SplashVideoView", "【common】【SplashVideoView】onDestroy");
        }
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The state becomes 3, and playStats records the quit position before the player is
        // stopped and released.
        playState = 3;
        playStats.updatePosition(videoView.getCurrentPosition(), getDuration());
        playStats.onQuit();
        videoView.stop();
        videoView.release();
    }

    /**
     * Queries the player until it returns a positive length, then keeps returning the cached value
     * without asking again.
     */
    private long getDuration() {
        if (mDuration > 0) {
            return mDuration;
        }
        if (videoView != null) {
            mDuration = videoView.getDuration();
        }
        return mDuration;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lifecycle hooks are installed only when an Activity is found for this view; otherwise
        // only window detach reaches onDestroy.
        Activity activity = ActivityFinder.findActivity(this);
        if (activity != null) {
            registerLifeListener(activity);
        }
    }

    private void registerLifeListener(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        LifeListenerFragment fragment =
                ((LifeListenerFragment) fm.findFragmentByTag("SplashVideoView"));
        // Nothing is added to a finishing activity, and without an existing fragment no callback
        // is registered.
        if (fragment == null && !activity.isFinishing()) {
            fragment = new LifeListenerFragment();
            // commitAllowingStateLoss lets the add proceed after the activity has saved its state.
            // The callback is set on the local fragment instance, not looked up again.
            fm.beginTransaction().add(fragment,
                    "SplashVideoView").commitAllowingStateLoss();
        }
        if (fragment != null) {
            fragment.setLifeListener(new LifeCallback() {
                @Override
                public void onResume() {
                    SplashVideoView.this.onResume();
                }

                @Override
                public void onPause() {
                    SplashVideoView.this.onPause();
                }

                @Override
                public void onDestroy() {
                    SplashVideoView.this.onDestroy();
                }
            });
        }
    }

    public void setVerticalVideo(boolean verticalVideo) {
        this.verticalVideo = verticalVideo;
    }

    /**
     * Every play event carries playStats along with the ad data and slot.
     */
    private void reportPlayEvent(int event) {
        EventReporter2.report(new AdEventData.Builder()
                .setPlayProgress(playStats)
                .setAdInfo(adData).setAdSlot(adInfo)
                .setEventId(event).build());
    }

    /**
     * Error reports use event id 3 and carry the AdError but no play progress.
     */
    private void reportError(AdError error) {
        EventReporter2.report(new AdEventData.Builder()
                .setAdInfo(adData).setAdSlot(adInfo)
                .setEventId(3)
                .setError(error).build());
    }

}
