/*
 * Plays one feed ad video in a FrameLayout with a cover image, a loading indicator, a start button
 * and an optional progress bar. After bind, show loads the cover and either starts muted playback
 * at once (on Wi-Fi or with the no-Wi-Fi autoplay flag) or waits for a tap on the start button.
 * Player callbacks, visibility changes and Activity lifecycle events from a per-view headless
 * fragment all move playState. Each of those transitions updates the shared PlayProgress tracker,
 * reports an event through EventReporter2 and notifies the FeedVideoAdListener. A Timer samples
 * the position every 500 ms, and detaching from the window removes the fragment and releases the
 * player.
 */
package com.norveza.controller.ad.common.view.feed;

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

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.PlayProgress;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.NetworkUtils;
import com.norveza.controller.ad.common.utils.WeakHandler;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.feed.FeedAd2.FeedVideoAdListener;
import com.norveza.controller.ad.common.view.feed.life.ActivityFinder;
import com.norveza.controller.ad.common.view.feed.life.LifeCallback;
import com.norveza.controller.ad.common.view.feed.life.LifeListenerFragment;
import com.norveza.controller.ad.common.view.ui.widget.CommonLoadingView;
import com.norveza.controller.ad.common.view.ui.widget.CommonNetImageView;
import com.norveza.controller.ad.common.view.ui.widget.CommonProgressView;
import com.norveza.controller.player.MediaPlayerBase;
import com.norveza.controller.player.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 信息流广告视频View
 */
public class FeedVideoView extends FrameLayout implements WeakHandler.MessageListener {

    private Context mContext;

    private VideoView videoView;
    private CommonNetImageView coverView;
    private CommonProgressView progressView;
    private CommonLoadingView loadingView;
    private ImageView startButton;

    /**
     * When this is empty, play does nothing, so show only loads the cover.
     */
    private String videoUrl;
    private String coverUrl;
    /**
     * True when playback began without a tap; it makes onVideoPrepared report event 4 rather than
     * 5.
     */
    private boolean autoPlay;
    private boolean autoPlayWhenNotWifi;
    private boolean showProgress;
    private boolean verticalVideo;
    /**
     * Cached by getDuration once the player reports a positive value; it is 0 until then.
     */
    private long mDuration;

    /**
     * The same tracker object goes with every reportEvent call, so its position is updated just
     * before each report.
     */
    private final PlayProgress tracker = new PlayProgress();

    private AdRequest adRequestInfo;
    private AdInfo2 adData;

    /**
     * Built with this view as its MessageListener; the progress task sends it message 0, which
     * ends in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Main-looper handler, used only for the 400 ms delayed hiding of the loading indicator and
     * cover.
     */
    private Handler mMainHandler;
    /**
     * startProgressTimer recreates both fields after stopProgressTimer cancels and nulls them.
     */
    private Timer mTimer;
    private TimerTask progressTask;
    // 0 idle, 1 playing, 2 paused, 3 stopped, 4 error
    private int playState = 0;
    // 加载中被暂停，准备好后立即暂停
    private boolean pauseBeforePrepared;
    private boolean destroyed;

    private FeedVideoAdListener videoAdListener;

    /**
     * Held so onDetachedFromWindow can unhook the fragment and remove it.
     */
    private LifeListenerFragment lifeFragment;

    public FeedVideoView(Context context) {
        super(context);
        init(context);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs for each progress message and scales the position to the bar's max, multiplying
        // before dividing so integer division keeps precision. For example, position 15000 of
        // duration 60000 with max 100 gives 25.
        int currentPosition = (int) videoView.getCurrentPosition();
        int duration = (int) getDuration();
        // Skips the update while the duration is still unknown (0), which also avoids dividing by
        // zero.
        if (duration > 0) {
            long pos = progressView.getMax() * currentPosition / duration;
            progressView.setProgress((int) pos);
        }
    }

    private void init(Context context) {
        this.mContext = context;

        // The layout must provide video_view, cover, progress, loading and start_btn, because the
        // lookups below depend on those ids.
        LayoutInflater.from(context).inflate(R.layout.view_common_feed_video, this);
        setBackgroundColor(Color.BLACK);

        videoView = findViewById(R.id.video_view);
        coverView = findViewById(R.id.cover);
        progressView = findViewById(R.id.progress);
        loadingView = findViewById(R.id.loading);
        startButton = findViewById(R.id.start_btn);

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setAutoPlayWhenNotWifi(boolean autoPlayWhenNotWifi) {
        this.autoPlayWhenNotWifi = autoPlayWhenNotWifi;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Only stores the values; nothing loads until show is called.
     */
    public void bind(AdRequest adRequestInfo, AdInfo2 adData, String videoUrl, String coverUrl) {
        this.adRequestInfo = adRequestInfo;
        this.adData = adData;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    public void setVideoAdListener(FeedVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public void show() {

        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】show video and try to load video when wifi, mVideoUrl : " + videoUrl);
        }

        loadCover();

        play();
    }


    private void loadCover() {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        coverView.loadImage(coverUrl);

    }

    private void play() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        // Autoplays on Wi-Fi or when the flag allows other networks. Otherwise the cover and start
        // button wait for a tap, which starts playback with autoPlay false.
        if (autoPlayWhenNotWifi || NetworkUtils.isWifi(mContext)) {
            autoPlay = true;
            startVideo();
            return;
        }

        coverView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setVisibility(View.GONE);
                autoPlay = false;
                startVideo();
            }
        });

    }

    private void startVideo() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】start to load video to play, mVideoUrl : " + videoUrl);
        }

        // Sets the source and listeners, but start is only called in onVideoPrepared, so playState
        // stays 0 until then.
        videoView.setVideoURI(Uri.parse(videoUrl));

        // Playback is always muted.
        videoView.setMute(true);
        loadingView.show();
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

        // onVideoLoad fires when loading begins, before the video is prepared.
        if (videoAdListener != null) {
            videoAdListener.onVideoLoad();
        }

    }

    private void onVideoPrepared() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onVideoPrepared, start");
        }

        startButton.setVisibility(View.GONE);
        // The loading indicator and cover stay up for 400 ms after the video is prepared.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.dismiss();
                coverView.setVisibility(View.GONE);
            }
        }, 400);

        videoView.start();

        playState = 1;
        // Called for its side effect of caching mDuration, so the tracker gets the real length.
        getDuration();
        tracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        tracker.start();

        // 4 auto play, 5 play started by the user
        reportEvent(autoPlay ? 4 : 5);

        startProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoAdStartPlay();
        }
        // A pause asked for during loading is applied now that playState is 1, so onPause really
        // pauses and reports event 6.
        if (pauseBeforePrepared) {
            pauseBeforePrepared = false;
            onPause();
        }
    }

    private void onVideoError(int what, int extra) {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onVideoError, what : " + what + ", extra : " + extra);
        }

        // State 4 cannot be resumed, because onResume acts only from 2 and onPause only from 1.
        playState = 4;

        // An error sends two reports: event 3 with AD_PLAY_ERROR, then event 8 carrying the error
        // stored in the tracker.
        reportError(AdError.AD_PLAY_ERROR);

        tracker.setError(what, extra);
        tracker.updatePosition(videoView.getCurrentPosition(), mDuration);

        reportEvent(8);

        coverView.setVisibility(View.VISIBLE);
        loadingView.dismiss();

        stopProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoError(what, extra);
        }

    }

    private void onVideoComplete() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onVideoComplete");
        }

        // State 3 blocks any later pause or resume.
        playState = 3;

        tracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        tracker.onComplete();

        reportEvent(7);

        coverView.setVisibility(View.VISIBLE);
        // Sets the bar to 100 directly instead of scaling by getMax as handleMessage does.
        progressView.setProgress(100);

        stopProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoAdComplete();
        }
    }

    private void onResume() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onResume, mPlayState : " + playState);
        }

        // Becoming visible again before the video is prepared drops any pause queued while hidden.
        if (playState == 0 && videoView.getVisibility() == View.VISIBLE) {
            pauseBeforePrepared = false;
        }

        // Resumes only from paused and only while the player view is visible, so an idle, stopped
        // or failed video is left as it is.
        if (playState != 2) {
            return;
        }

        if (videoView.getVisibility() != View.VISIBLE) {
            return;
        }

        playState = 1;
        videoView.start();

        tracker.onResume();

        startProgressTimer();

        if (videoAdListener != null) {
            videoAdListener.onVideoAdContinuePlay();
        }
    }

    /**
     * Acts only from playing (1); a pause while loading (0) is kept until the video is prepared.
     * Repeated pauses from visibility and lifecycle therefore report event 6 once.
     */
    private void onPause() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onPause, mPlayState : " + playState);
        }

        if (playState == 0) {
            // Remembered so onVideoPrepared pauses right after starting.
            pauseBeforePrepared = true;
        }

        if (playState != 1) {
            return;
        }

        videoView.pause();

        playState = 2;

        stopProgressTimer();

        tracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        tracker.onPause();

        reportEvent(6);

        if (videoAdListener != null) {
            videoAdListener.onVideoAdPaused();
        }
    }

    /**
     * Reached both on detach and through the lifecycle fragment. Only the first call reports event
     * 8 and stops and releases the player.
     */
    private void onDestroy() {
        if (AdSdkConfig2.DEBUG) {
            AppLog.debug("FeedVideoView", "【common】【FeedVideo】onDestroy");
        }
        if (destroyed) {
            return;
        }
        destroyed = true;

        stopProgressTimer();
        playState = 3;

        tracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        tracker.onQuit();

        reportEvent(8);

        // Nothing here restarts the player afterwards, so a view attached again stays stopped,
        // since playState 3 also blocks onResume.
        videoView.stop();
        videoView.release();

    }

    private void startProgressTimer() {
        // Does nothing unless showProgress was set; the bar is made visible on each start.
        if (!showProgress) {
            return;
        }

        progressView.show();

        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new java.util.TimerTask() {
                @Override
                public void run() {
                    if (videoView == null) {
                        return;
                    }
                    if (!videoView.isPlaying()) {
                        return;
                    }
                    handler.sendEmptyMessage(0);
                }
            };
        }

        // The first tick comes after 300 ms, then one every 500 ms. The task runs on the Timer's
        // own thread and only sends message 0 while the video is playing, leaving the view update
        // to handleMessage.
        mTimer.schedule(progressTask, 300, 500);
    }

    private void stopProgressTimer() {
        if (mTimer != null) {
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
            // startProgressTimer builds new ones.
            mTimer.cancel();
            mTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private long getDuration() {
        // Asks the player until it returns a positive length; zero or negative results are not
        // cached, so the player is asked again next time.
        if (mDuration > 0) {
            return mDuration;
        }

        if (null != videoView) {
            mDuration = videoView.getDuration();
        }

        return mDuration;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Reacts only when the context is itself an Activity; with any other context, visibility
        // changes are ignored.
        if (!(mContext instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) mContext;
        View rootView = activity.getWindow().getDecorView();
        // Skips changes that come from the window's decor view itself.
        if (changedView == rootView) {
            return;
        }

        // The player view copies this visibility, and onResume checks it before restarting.
        videoView.setVisibility(visibility);
        // the player's first child (its render surface) follows the visibility too
        if (videoView.getChildCount() > 0) {
            View child = videoView.getChildAt(0);
            if (child != null) {
                child.setVisibility(visibility);
            }
        }

        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This view's own fragment is dropped with it, so it no longer calls into this view.
        if (null != lifeFragment) {
            // The listener is cleared before removal so a late lifecycle callback cannot reach
            // this view.
            lifeFragment.setLifeListener(null);
            if (null != lifeFragment.getFragmentManager()) {
                lifeFragment.getFragmentManager().beginTransaction()
                        .remove(lifeFragment)
                        .commitAllowingStateLoss();
            }
            lifeFragment = null;
        }

        // Detaching counts as destruction: the player is released even if the view is attached
        // again later.
        onDestroy();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When no Activity is found, no fragment is registered, so only visibility changes and
        // detaching drive playback.
        Activity activity = ActivityFinder.findActivity(this);
        if (null != activity) {
            registerLifeListener(activity);
        }

    }

    /**
     * Each FeedVideoView in an Activity looks up its own fragment tag. commitAllowingStateLoss
     * lets the add go through even after the Activity has saved its state.
     */
    private void registerLifeListener(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();

        String tag = "FeedVideoView" + System.identityHashCode(this);
        LifeListenerFragment fragment = (LifeListenerFragment) fragmentManager.findFragmentByTag(tag);
        // A finishing Activity gets no new fragment; in that case nothing is registered.
        if (null == fragment && !activity.isFinishing()) {
            fragment = new LifeListenerFragment();
            fragmentManager.beginTransaction()
                    .add(fragment, tag)
                    .commitAllowingStateLoss();
        }

        // A fragment already present under this tag is reused and given a new callback.
        if (null != fragment) {
            lifeFragment = fragment;
            // The callback forwards the Activity's resume, pause and destroy to this view's
            // handlers.
            fragment.setLifeListener(new LifeCallback() {
                @Override
                public void onResume() {
                    FeedVideoView.this.onResume();
                }

                @Override
                public void onPause() {
                    FeedVideoView.this.onPause();
                }

                @Override
                public void onDestroy() {
                    FeedVideoView.this.onDestroy();
                }
            });
        }
    }

    public boolean isVerticalVideo() {
        return verticalVideo;
    }

    public void setVerticalVideo(boolean verticalVideo) {
        this.verticalVideo = verticalVideo;
    }


    // -- 事件上报 --

    private void reportEvent(int eventType) {
        // Every event carries the tracker, so callers update its position before calling.
        AdEventData event = new AdEventData.Builder()
                .setPlayProgress(tracker)
                .setAdInfo(adData)
                .setAdSlot(adRequestInfo)
                .setEventId(eventType)
                .build();

        EventReporter2.report(event);
    }

    private void reportError(com.norveza.controller.ad.common.constant.AdError error) {
        // Error reports leave out the tracker, unlike reportEvent.
        AdEventData event = new AdEventData.Builder()
                .setAdInfo(adData)
                .setAdSlot(adRequestInfo)
                .setEventId(3)
                .setError(error)
                .build();

        EventReporter2.report(event);
    }

}
