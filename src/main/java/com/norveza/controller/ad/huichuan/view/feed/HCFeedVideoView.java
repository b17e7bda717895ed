/*
 * Plays a muted video ad inside a feed item. show() loads the cover image, then either starts
 * loading the video or, on a non-Wi-Fi network without autoPlayWhenNotWifi, waits for a tap on the
 * start button. Player callbacks move playState between idle, playing, paused, complete and error;
 * each change updates playTracker, reports an event through AdEventReporter, starts or stops the
 * progress timer and notifies the optional VideoAdListener. Visibility changes and the host
 * activity's resume, pause and destroy pause or resume playback; one headless fragment per
 * activity relays the activity callbacks to every registered view. bindAd supplies the URLs that
 * show() reads, so it must be called first.
 */
package com.norveza.controller.ad.huichuan.view.feed;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.config.AdConfig;
import com.norveza.controller.ad.huichuan.bean.AdData;
import com.norveza.controller.ad.huichuan.bean.RewardTracker;
import com.norveza.controller.ad.huichuan.stat.AdEventBuilder;
import com.norveza.controller.ad.huichuan.stat.AdEventReporter;
import com.norveza.controller.ad.huichuan.constant.HCAdError;
import com.norveza.controller.ad.huichuan.utils.NetworkPolicy;
import com.norveza.controller.ad.huichuan.utils.SafeHandler;
import com.norveza.controller.ad.huichuan.utils.log.LogPrinter;
import com.norveza.controller.ad.huichuan.view.feed.life.LifeCycleCallback;
import com.norveza.controller.ad.huichuan.view.feed.life.LifeListenerFragment;
import com.norveza.controller.ad.huichuan.view.feed.life.LifeUtils;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCLoadingView;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCNetImageView;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCProgressView;
import com.norveza.controller.player.PlayerCore;
import com.norveza.controller.player.view.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * 信息流视频广告集成封装类，包含：
 * 1. 视频广告加载与播放
 * 2. 进度更新
 * 3. 广告事件上报
 * 4. 生命周期处理
 */
public class HCFeedVideoView extends FrameLayout implements SafeHandler.MessageCallback {

    public static final String TAG = "HCFeedVideoView";

    /**
     * playState values. Only PLAYING can be paused, only PAUSED can be resumed, and IDLE merely
     * records a pending pause, so COMPLETE and ERROR make onPause and onResume do nothing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETE = 3;
    private static final int STATE_ERROR = 4;

    private Context mContext;

    private VideoView videoView;
    private HCNetImageView coverView;
    private HCProgressView progressView;
    private HCLoadingView loadingView;
    private ImageView startButton;

    private AdData adInfo;
    private String videoUrl;
    private String coverUrl;

    private boolean autoPlayWhenNotWifi;
    private boolean showProgress;
    private boolean shouldPlay; // 是否需要立即播放，用于区分用户是否是手动点击开始播放

    private HCFeedAd.VideoAdListener videoAdListener;

    /**
     * Cached video length in ms, filled lazily by getDuration(). It stays 0 until the player
     * reports a positive length, and the later handlers read it directly.
     */
    private long mDuration;

    private Timer mTimer;
    private TimerTask progressTask;
    private SafeHandler progressHandler = new SafeHandler(this);
    private int playState = STATE_IDLE;
    /**
     * Set when a pause arrives while still IDLE, so onVideoPrepared pauses right after starting
     * instead of playing in the background.
     */
    private boolean pauseBeforePrepared;
    /**
     * Guards onDestroy, which can be reached from both onDetachedFromWindow and the activity's
     * destroy callback, so the release runs only once.
     */
    private boolean destroyed;

    private final RewardTracker playTracker = new RewardTracker();

    private Handler mHandler;

    public HCFeedVideoView(Context context) {
        super(context);
        init(context);
    }

    public HCFeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HCFeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs for each timer tick relayed through progressHandler. The bar value is max *
        // position / duration, multiplied first so integer division does not truncate to 0; e.g.
        // max 100, position 15000, duration 60000 gives 1500000 / 60000 = 25. Nothing is drawn
        // until a positive duration is known.
        int position = (int) videoView.getCurrentPosition();
        int videoDuration = (int) getDuration();
        if (videoDuration > 0) {
            long progress = progressView.getMax() * position / videoDuration;
            progressView.setProgress((int) progress);
        }
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_hc_feed_video, this);
        setBackgroundColor(Color.BLACK);

        videoView = findViewById(R.id.video_view);
        coverView = findViewById(R.id.cover);
        progressView = findViewById(R.id.progress);
        loadingView = findViewById(R.id.loading);
        startButton = findViewById(R.id.start_btn);

        // Bound to the main looper, so the delayed cover and loading hide in onVideoPrepared runs
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setAutoPlayWhenNotWifi(boolean autoPlayWhenNotWifi) {
        this.autoPlayWhenNotWifi = autoPlayWhenNotWifi;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void bindAd(AdData adInfo, String videoUrl, String coverUrl) {
        this.adInfo = adInfo;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    public void setVideoAdListener(HCFeedAd.VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public void show() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】show video and try to load video when wifi, mVideoUrl : " + videoUrl);
        }
        // The cover is loaded even when play() returns early or waits for a tap, so the item shows
        // an image either way.
        loadCover();
        play();
    }

    private void loadCover() {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        coverView.loadNetImage(coverUrl);
    }

    private void play() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        // On a non-Wi-Fi network without autoplay permission, loading is deferred until the user
        // taps the start button, which then hides itself and marks the play as manually started.
        if (!autoPlayWhenNotWifi && !NetworkPolicy.isWifiConnected(mContext)) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startButton.setVisibility(View.GONE);
                    shouldPlay = false;
                    startVideoLoad();
                }
            });
        } else {
            shouldPlay = true;
            startVideoLoad();
        }
    }

    private void startVideoLoad() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】start to load video to play, mVideoUrl : " + videoUrl);
        }
        // Only sets the source and listeners; the actual start happens in onVideoPrepared once the
        // player calls back. onVideoLoad fires here, before preparation finishes.
        videoView.setVideoURI(Uri.parse(videoUrl));
        // 无声自动播放
        videoView.setMute(true);
        loadingView.show();

        videoView.setOnPreparedListener(new PlayerCore.OnPreparedListener() {
            @Override
            public void onPrepared(PlayerCore playerCore) {
                onVideoPrepared();
            }
        });

        videoView.setOnErrorListener(new PlayerCore.OnErrorListener() {
            @Override
            public boolean onError(PlayerCore playerCore, int what, int extra) {
                onVideoError(what, extra);
                return false;
            }
        });

        videoView.setOnCompletionListener(new PlayerCore.OnCompletionListener() {
            @Override
            public void onCompletion(PlayerCore playerCore) {
                onVideoComplete();
            }
        });

        if (videoAdListener != null) {
            videoAdListener.onVideoLoad();
        }
    }

    private void onVideoPrepared() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onVideoPrepared, start");
        }
        // The loading view and cover stay on screen for 400 ms after start, so the first frames
        // are covered while playback begins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.dismiss();
                coverView.setVisibility(View.GONE);
            }
        }, 400);

        videoView.start();
        playState = STATE_PLAYING;

        // getDuration() is first called here, after preparation, which is when the player can
        // report a length; the later handlers then use the cached mDuration.
        long duration = getDuration();
        long playTimeMs = videoView.getCurrentPosition();
        playTracker.updatePosition(playTimeMs, duration);
        playTracker.onStart();

        // The event type depends on shouldPlay, so an automatic start and a start from the start
        // button are reported differently.
        reportEvent(shouldPlay ? 4 : 5);

        startProgressTimer();
        if (videoAdListener != null) {
            videoAdListener.onVideoAdStartPlay();
        }
        // A pause that arrived during preparation is applied now that playState is PLAYING, which
        // is the only state onPause acts on.
        if (pauseBeforePrepared) {
            pauseBeforePrepared = false;
            onPause();
        }
    }

    private void onVideoError(int what, int extra) {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onVideoError, what : " + what + ", extra : " + extra);
        }

        // ERROR matches neither branch in onPause or onResume, so lifecycle callbacks leave a
        // failed player alone.
        playState = STATE_ERROR;

        // The error is reported on its own, without playTracker, and then a tracked event follows
        // once the tracker holds the error and the last position.
        reportError(HCAdError.AD_PLAY_ERROR);

        playTracker.onError(what, extra);
        long playTimeMs = videoView.getCurrentPosition();
        long duration = mDuration;
        playTracker.updatePosition(playTimeMs, duration);

        reportEvent(8);

        coverView.setVisibility(View.VISIBLE);
        loadingView.dismiss();

        stopProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoError(what, extra);
        }
    }

    private void onVideoComplete() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onVideoComplete");
        }
        // COMPLETE is also ignored by onPause and onResume, so scrolling away and back does not
        // restart a finished video.
        playState = STATE_COMPLETE;

        long playTimeMs = videoView.getCurrentPosition();
        long duration = mDuration;
        playTracker.updatePosition(playTimeMs, duration);
        playTracker.onComplete();

        reportEvent(7);

        coverView.setVisibility(View.VISIBLE);
        progressView.setProgress(100);

        stopProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoAdComplete();
        }
    }

    private void onResume() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onResume, mPlayState : " + playState);
        }
        // Resumes only from PAUSED and only while the video surface is visible. In IDLE a visible
        // resume just cancels a pause recorded before preparation.
        if (playState == STATE_PAUSED && videoView.getVisibility() == VISIBLE) {
            playState = STATE_PLAYING;
            videoView.start();

            playTracker.onResume();

            startProgressTimer();

            if (videoAdListener != null) {
                videoAdListener.onVideoAdContinuePlay();
            }
        } else if (playState == STATE_IDLE && videoView.getVisibility() == VISIBLE) {
            pauseBeforePrepared = false;
        }
    }

    private void onPause() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onPause, mPlayState : " + playState);
        }
        // Only a playing video is paused and reported. In IDLE the pause is remembered for
        // onVideoPrepared to apply, and other states are ignored.
        if (playState == STATE_PLAYING) {
            videoView.pause();
            playState = STATE_PAUSED;

            stopProgressTimer();

            long playTimeMs = videoView.getCurrentPosition();
            long duration = mDuration;
            playTracker.updatePosition(playTimeMs, duration);
            playTracker.onPause();

            reportEvent(6);

            if (videoAdListener != null) {
                videoAdListener.onVideoAdPaused();
            }
        } else if (playState == STATE_IDLE) {
            pauseBeforePrepared = true;
        }
    }

    private void onDestroy() {
        if (AdConfig.DEBUG) {
            LogPrinter.d(TAG, "【HC】【FeedVideo】onDestroy");
        }
        if (destroyed) {
            return;
        }
        destroyed = true;

        stopProgressTimer();

        // Marking the state COMPLETE keeps any later onPause or onResume on this instance from
        // touching the released player.
        playState = STATE_COMPLETE;

        long playTimeMs = videoView.getCurrentPosition();
        long duration = mDuration;
        playTracker.updatePosition(playTimeMs, duration);
        playTracker.onDestroy();

        reportEvent(8);

        // The player is stopped and released after the final position is read and the event is
        // reported, because both need the live player.
        videoView.stop();
        videoView.release();
    }

    //=================================================== 视频进度更新 ===================================================//

    private void startProgressTimer() {
        // With showProgress off, the bar is never shown and no timer is created, so handleMessage
        // never runs.
        if (!showProgress) {
            return;
        }
        progressView.show();

        if (null == mTimer) {
            mTimer = new Timer();
        }
        if (null == progressTask) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, so it only posts to
                    // progressHandler and leaves the view updates to handleMessage. Ticks are
                    // skipped while the player is not playing.
                    if (null == videoView) {
                        return;
                    }
                    if (!videoView.isPlaying()) {
                        return;
                    }
                    progressHandler.sendEmptyMessage(0);
                }
            };
        }
        // The first tick comes 300 ms after scheduling, then one every 500 ms until
        // stopProgressTimer cancels it.
        mTimer.schedule(progressTask, 300, 500);
    }

    private void stopProgressTimer() {
        // Both references are cleared after cancelling, because Java does not allow a cancelled
        // Timer or TimerTask to be scheduled again, so the next start builds fresh ones.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != progressTask) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    // ===================================================== 事件上报 =====================================================//

    private void reportEvent(int eventType) {
        AdEventReporter.report(new AdEventBuilder.Builder()
                .setRewardTracker(playTracker)
                .setAdData(adInfo)
                .setEventType(eventType)
                .build());
    }

    private void reportError(HCAdError error) {
        AdEventReporter.report(new AdEventBuilder.Builder()
                .setAdData(adInfo)
                .setError(error)
                .setEventType(3)
                .build());
    }

    // ==================================================== 生命周期处理 ===================================================//

    private long getDuration() {
        // A value of 0 or less is not cached, so the player is asked again on each call until it
        // reports a positive length.
        if (mDuration <= 0 && videoView != null) {
            mDuration = videoView.getDuration();
        }

        return mDuration;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mContext instanceof Activity) {
            // Changes to the activity's decor view are ignored, so only visibility changes of this
            // view or its ancestors drive playback. The whole handler runs only when the view's
            // context is an Activity.
            if (changedView == ((Activity) mContext).getWindow().getDecorView()) {
                return;
            }

            // The visibility is copied to the video view and to its first child, which lets
            // onResume test the video view's visibility. Becoming visible resumes playback; any
            // other visibility pauses it.
            videoView.setVisibility(visibility);
            if (videoView.getChildCount() > 0 && videoView.getChildAt(0) != null) {
                videoView.getChildAt(0).setVisibility(visibility);
            }
            if (visibility == VISIBLE) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is removed from the shared fragment's list before being destroyed, so later
        // activity callbacks no longer reach it.
        if (lifeFragment != null) {
            List<HCFeedVideoView> views = sLifeViews.get(lifeFragment);
            if (views != null) {
                views.remove(this);
            }
            lifeFragment = null;
        }
        onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration happens only when an Activity can be found for this view; otherwise only
        // visibility changes and detaching drive the player.
        Activity activity = LifeUtils.findActivity(this);
        if (activity != null) {
            registerLifeListener(activity);
        }
    }

    private static final String LISTENER_TAG = "HCFeedVideoView";

    /**
     * One list of views per lifecycle fragment. Weak keys let an entry go once nothing else
     * references its fragment, and each list is the one captured by that fragment's dispatcher.
     */
    private static final Map<LifeListenerFragment, List<HCFeedVideoView>> sLifeViews = new WeakHashMap<>();

    /**
     * The fragment this view joined, kept so onDetachedFromWindow can find its list again.
     */
    private LifeListenerFragment lifeFragment;

    private static LifeCycleCallback createDispatcher(final List<HCFeedVideoView> views) {
        return new LifeCycleCallback() {
            @Override
            public void onResume() {
                // Each callback loops over a copy of the list, so the list can change while the
                // views handle the callback without breaking the loop.
                for (HCFeedVideoView view : new ArrayList<>(views)) {
                    view.onResume();
                }
            }

            @Override
            public void onPause() {
                for (HCFeedVideoView view : new ArrayList<>(views)) {
                    view.onPause();
                }
            }

            @Override
            public void onDestroy() {
                for (HCFeedVideoView view : new ArrayList<>(views)) {
                    view.onDestroy();
                }
            }
        };
    }

    private void registerLifeListener(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // The fragment is found by a fixed tag, so every instance of this view in one activity
        // uses the same fragment. Each call adds this view to the views its callback dispatches to.
        LifeListenerFragment fragment = (LifeListenerFragment) fm.findFragmentByTag(LISTENER_TAG);
        // A new fragment is added only if the activity is not finishing. commitAllowingStateLoss
        // lets the add go through even after the activity has saved its state.
        if (fragment == null && !activity.isFinishing()) {
            fragment = new LifeListenerFragment();
            fm.beginTransaction().add(fragment, LISTENER_TAG).commitAllowingStateLoss();
        }
        if (fragment != null) {
            List<HCFeedVideoView> views = sLifeViews.get(fragment);
            // The list and dispatcher are created once per fragment, and later views are appended
            // to the same list. The contains check keeps a view from being added twice when it is
            // attached again.
            if (views == null) {
                views = new ArrayList<>();
                sLifeViews.put(fragment, views);
                fragment.setListener(createDispatcher(views));
            }
            if (!views.contains(this)) {
                views.add(this);
            }
            lifeFragment = fragment;
        }
    }
}
