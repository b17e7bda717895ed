/*
 * Plays one feed ad's video, with a FeedVideoController view at the bottom of the stack under an
 * inflated overlay of cover image, progress bar, loading spinner and start button. Callers bind
 * the ad with bindAd, set a size with setVideoSize and call showVideo. showVideo loads the cover
 * and then either starts playback or, off Wi-Fi without autoplay, waits for the start button. The
 * controller calls the VideoStateListener methods here, which toggle overlay parts, update the
 * shared playStats record, send feedback reports and forward events to the VideoAdListener.
 * release clears playPathSet so the next playVideo builds a new controller.
 */
package com.elravo.adn.huichuan.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.constant.ErrorCode;
import com.elravo.adn.huichuan.data.AdItem;
import com.elravo.adn.huichuan.data.AdItem2;
import com.elravo.adn.huichuan.feedback.FeedbackConfig;
import com.elravo.adn.huichuan.feedback.FeedbackManager;
import com.elravo.adn.huichuan.utils.NetworkUtils;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.feed.life.LifecycleUtils;
import com.elravo.adn.huichuan.view.feed.player.FeedVideoController;
import com.elravo.adn.huichuan.view.ui.widget.HCLoadingView;
import com.elravo.adn.huichuan.view.ui.widget.HCNetImageView;
import com.elravo.adn.huichuan.view.ui.widget.HCProgressView;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.sdk.ui.SizeCalculator;
import com.elravo.sdk.util.ResUtil;

public class FeedVideoView2 extends FrameLayout implements FeedVideoController.VideoStateListener {

    public static final String TAG = "NoahSDKHCFeedVideoView";
    private HCNetImageView coverImage;
    private HCProgressView progressView;
    private HCLoadingView loadingView;
    private ImageView startButton;

    private AdItem adData;
    private String videoUrl;
    private String coverUrl;

    private SizeCalculator sizeCalculator;
    private static final double ASPECT_RATIO = 16.0 / 9;

    private View playerView;
    private Context context;
    private FeedVideoController player;
    private long duration;
    private Handler handler;
    /**
     * True when showVideo started playback on its own, false after a start-button tap; onPrepared
     * uses it to choose report type 4 or 5.
     */
    private boolean playRequested;
    private boolean autoPlayWhenNotWifi;
    private boolean showProgress;
    private FeedAd2.VideoAdListener videoAdListener;
    private boolean surfaceDestroyed;
    /**
     * Playback statistics shared by every play-state report; each callback updates position and
     * duration here before reportPlayState sends it.
     */
    private final AdItem2 playStats = new AdItem2();
    private boolean mute = true;
    /**
     * Whether the current controller already has its data source; false means the next playVideo
     * must build a fresh player.
     */
    private boolean playPathSet = false;

    private MotionEvent downEvent;
    private int touchSlop;
    /**
     * Cleared by bindAd for four listed ad styles, in which case showVideo attaches no click
     * handler to the start button.
     */
    private boolean needsTapToPlay = true;
    /**
     * Set when a tap in the in-app browser paused the video and cleared when a tap resumed it;
     * callers read it with isManualPlay and reset it with clearManualPlay.
     */
    private boolean manualPlay = false;

    public FeedVideoView2(Context context) {
        super(context);
        initView(context);
    }

    public FeedVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public boolean isManualPlay() {
        return manualPlay;
    }

    public void clearManualPlay() {
        this.manualPlay = false;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "adn_feed_video_layout"), this);
        setBackgroundColor(Color.BLACK);

        coverImage = (HCNetImageView) findViewById(ResUtil.getId(context, "cover"));
        progressView = (HCProgressView) findViewById(ResUtil.getId(context, "progress"));
        loadingView = (HCLoadingView) findViewById(ResUtil.getId(context, "loading"));
        startButton = (ImageView) findViewById(ResUtil.getId(context, "start_btn"));
        handler = new Handler(Looper.getMainLooper());

        // Creates the first controller up front, so status, mute and release calls work before any
        // video is bound.
        setupPlayer();

        if (this.context != null) {
            ViewConfiguration conf = ViewConfiguration.get(this.context);
            this.touchSlop = conf.getScaledTouchSlop();
        }
    }

    private void setupPlayer() {
        player = new FeedVideoController(context);
        player.setMuted(mute);
        player.setCallback(this);

        if (playerView != null) {
            removeView(playerView);
        }
        playerView = player.createVideoView(0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the video surface under the inflated cover, progress, loading and start
        // views, so they draw on top of it.
        addView(playerView, 0, params);
    }

    public void setAutoPlayWhenNotWifi(boolean b) {
        autoPlayWhenNotWifi = b;
    }

    public void setShowProgress(boolean b) {
        showProgress = b;
    }

    public void bindAd(AdItem adItem, String videoUrl, String coverUrl) {
        this.adData = adItem;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        if (isSpecialAdType()) {
            this.needsTapToPlay = false;
        }
    }

    // Links the ad data back to this view and reports whether its style skips the tap-to-play button.
    private boolean isSpecialAdType() {
        if (this.adData != null) {
            this.adData.feedData = this;
            String adType = adData.style;
            return "73".equals(adType) || "24".equals(adType)
                    || "74".equals(adType) || "25".equals(adType);
        } else {
            return false;
        }
    }

    public void setVideoAdListener(FeedAd2.VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public void setVideoSize(int w, int h) {
        // Must be called before the first measure pass, because onMeasure uses sizeCalculator and
        // it is created only here.
        sizeCalculator = new SizeCalculator(w, h, ASPECT_RATIO);
    }

    public void showVideo() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】show video and try to load video when wifi, mVideoUrl : " + videoUrl);
        }

        // The cover loads even when there is no video URL, so an ad without video still shows its
        // image.
        loadCover();

        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (needsTapToPlay) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startButton.setVisibility(View.GONE);
                    // A tap marks the start as user-initiated, which makes onPrepared report type
                    // 5 instead of 4.
                    playRequested = false;
                    playVideo();
                }
            });
        }

        // Off Wi-Fi the start button is shown and playback waits, unless autoPlayWhenNotWifi was
        // set.
        if (!autoPlayWhenNotWifi && !NetworkUtils.isWifi(context)) {
            startButton.setVisibility(View.VISIBLE);
            return;
        }
        playRequested = true;
        playVideo();
    }

    private void loadCover() {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        coverImage.loadImage(coverUrl);
    }

    public void playVideo() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】playVideo 是否设置过播放路径: " + playPathSet + "   status:" + player.getStatus());
        }

        startButton.setVisibility(GONE);
        // First play after construction or release: the old controller is released and replaced,
        // the source is set from position 0 and the loading spinner is shown; play itself is not
        // called on this path.
        if (!playPathSet) {
            player.release();
            setupPlayer();
            player.seekTo(0);
            player.setDataSource(videoUrl);
            player.setMuted(mute);
            loadingView.showLoading();
            if (videoAdListener != null) {
                videoAdListener.onVideoLoad();
            }
            playPathSet = true;
        } else {
            // Later calls resume the existing controller, rewinding to 0 first if the video had
            // finished.
            if (player.getStatus() == FeedVideoController.STATE_COMPLETED) {
                player.seekTo(0);
            }

            player.play();
        }
    }

    public void pauseVideo() {
        if (isPaused()) {
            startButton.setVisibility(VISIBLE);
            player.pause();
        }
    }

    public boolean isPaused() {
        return player.getStatus() == FeedVideoController.STATE_PLAYING;
    }

    public boolean isPlaying() {
        return player.getStatus() == FeedVideoController.STATE_PAUSED;
    }

    private boolean isTapGesture(MotionEvent upEvent) {
        if (downEvent == null) {
            return false;
        }
        // Euclidean distance between the down and up points in raw screen coordinates. For
        // example, down at (100, 100) and up at (103, 104) gives 5, which is a tap whenever
        // touchSlop is at least 5.
        double swipeInterval = Math.sqrt(
                Math.pow(upEvent.getRawX() - downEvent.getRawX(), 2) +
                        Math.pow(upEvent.getRawY() - downEvent.getRawY(), 2));

        return swipeInterval <= touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Taps toggle playback only inside the in-app browser.
        if (!(LifecycleUtils.getActivity(this) instanceof BrowserActivity)) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downEvent = event;
            // Returning true on down is what makes the matching up event reach this view.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Moves longer than touchSlop count as swipes and leave playback alone.
            if (!isTapGesture(event)) {
                return super.onTouchEvent(event);
            }
            if (ApiConfig.DEBUG) {
                AdLog.debug(TAG, "【HC】【FeedVideo】点击事件 onTouchEvent : " + player.getStatus());
            }
            if (player.getStatus() == FeedVideoController.STATE_PAUSED
                    || player.getStatus() == FeedVideoController.STATE_COMPLETED) {
                playVideo();
                manualPlay = false;
            } else if (player.getStatus() == FeedVideoController.STATE_PLAYING) {
                pauseVideo();
                manualPlay = true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPrepared() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onVideoPrepared, start");
        }
        // Cover and spinner stay visible for 400 ms after preparation before being hidden on the
        // main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.hideLoading();
                coverImage.setVisibility(GONE);
            }
        }, 400);

        // Called for its side effect: it caches the controller's duration in the duration field,
        // which the updatePlayTime calls below and later callbacks use.
        getDuration();

        playStats.updatePlayTime(player.getCurrentPosition(), duration);
        playStats.onPlayStart();
        reportPlayState(playRequested ? 4 : 5);

        if (videoAdListener != null) {
            videoAdListener.onVideoAdStartPlay();
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onVideoError, what : " + what + ", extra : " + extra);
        }
        // An error sends two reports: an error report of type 3, and a play-state report of type 8
        // carrying the error codes in playStats.
        reportError(ErrorCode.AD_PLAY_ERROR);
        playStats.setError(what, extra);
        playStats.updatePlayTime(player.getCurrentPosition(), duration);
        reportPlayState(8);

        coverImage.setVisibility(VISIBLE);
        loadingView.hideLoading();

        if (videoAdListener != null) {
            videoAdListener.onVideoError(what, extra);
        }
        return false;
    }

    @Override
    public void onCompletion() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onVideoComplete");
        }

        loadingView.hideLoading();
        playStats.updatePlayTime(player.getCurrentPosition(), duration);
        playStats.onPlayComplete();
        reportPlayState(7);

        coverImage.setVisibility(VISIBLE);
        // The progress bar is forced to 100 on completion and the start button returns; its click
        // handler, if attached, calls playVideo, which rewinds a completed video.
        progressView.setProgress(100);

        if (videoAdListener != null) {
            videoAdListener.onVideoAdComplete();
        }
        startButton.setVisibility(VISIBLE);
    }

    public void setVideoVisible(int visibility) {
        player.createVideoView(0, 0, 0).setVisibility(visibility);
    }

    public void resume() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onResume, mPlayState : " + player.getStatus());
        }
        // resume always calls play and counts a resume in playStats and on the listener, whatever
        // the current state.
        player.play();
        playStats.onPlayResume();

        if (videoAdListener != null) {
            videoAdListener.onVideoAdContinuePlay();
        }
    }

    @Override
    public void onStart() {
        startButton.setVisibility(GONE);
        // If onStop saw the surface go away, the cover stays over the view until onRelease clears
        // surfaceDestroyed.
        if (!surfaceDestroyed) {
            loadingView.hideLoading();
            coverImage.setVisibility(GONE);
        }
    }

    @Override
    public void onPause() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onPause, mPlayState : " + player.getStatus());
        }
        playStats.updatePlayTime(player.getCurrentPosition(), duration);
        playStats.onPlayPause();
        reportPlayState(6);

        if (videoAdListener != null) {
            videoAdListener.onVideoAdPaused();
        }
    }

    @Override
    public void onProgress() {
        if (!showProgress) {
            return;
        }
        progressView.show();
        int currentPosition = player.getCurrentPosition();
        // Duration is read through getDuration, so a value unknown at prepare time is fetched now;
        // zero skips the update.
        int duration = (int) getDuration();
        if (duration > 0) {
            // Position scales to the bar's maximum: with max 100, position 3000 and duration
            // 12000, 100 * 3000 / 12000 gives 25.
            long position = progressView.getMax() * currentPosition / duration;
            progressView.setProgress((int) position);
        }
    }

    @Override
    public void onStop() {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onSurfaceTextureDestroyed");
        }
        coverImage.setVisibility(VISIBLE);
        surfaceDestroyed = true;
    }

    @Override
    public void onRelease() {
        // While the controller is paused, the overlay is left as it is.
        if (player.isPaused()) {
            return;
        }
        if (surfaceDestroyed) {
            coverImage.setVisibility(GONE);
            surfaceDestroyed = false;
        }
        loadingView.hideLoading();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onBufferingUpdate :" + percent);
        }
        // Buffering updates while paused do not bring the spinner back.
        if (player.getStatus() == FeedVideoController.STATE_PAUSED) {
            return;
        }
        loadingView.showLoading();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onInfo警告 " + what + " " + extra);
        }
        startButton.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        // Only the rendering-start info hides the spinner; any other info code shows it, and every
        // info call hides the cover and start button.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            loadingView.hideLoading();
        } else {
            loadingView.showLoading();
        }
        return false;
    }

    public void release() {
        Log.i(TAG, "【HC】【FeedVideo】onDestroy");
        // Clearing playPathSet makes the next playVideo build a new controller instead of calling
        // play on the released one.
        playPathSet = false;
        player.release();
        playStats.updatePlayTime(player.getCurrentPosition(), duration);
        playStats.onPlayDestroy();
        reportPlayState(8);
    }

    private long getDuration() {
        // A positive duration is cached; zero or negative means unknown, and the controller is
        // asked again on each call.
        if (duration > 0) {
            return duration;
        }

        duration = player.getDuration();
        return duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec);

        // The controller view and overlay are all measured to exactly the calculated size, and
        // this view takes that size too.
        measureChildren(
                MeasureSpec.makeMeasureSpec(sizeCalculator.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizeCalculator.getHeight(), MeasureSpec.EXACTLY));

        setMeasuredDimension(sizeCalculator.getWidth(), sizeCalculator.getHeight());
    }


    private void reportPlayState(int type) {
        // Every play-state report carries the same playStats object and the bound ad; the type
        // selects the event.
        FeedbackManager.sendFeedback(new FeedbackConfig.Builder()
                .setAdItem(playStats)
                .setAdData(adData)
                .setType(type)
                .build());
    }

    private void reportError(ErrorCode errorCode) {
        FeedbackManager.sendFeedback(new FeedbackConfig.Builder()
                .setAdData(adData)
                .setErrorCode(errorCode)
                .setType(3)
                .build());
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        player.setMuted(mute);
    }
}
