/*
 * Plays a full-screen reward video ad inside an Activity, from checking the ad data through
 * loading, playing, pausing and completing to closing. bindAd validates the data and, when it is
 * usable, starts the player. The player's prepared, completion and error callbacks then move
 * playState and report events that carry the shared RewardTracker. The HCCountDownView child asks
 * this view for the duration and calls back to show the close button. The close dialog, end dialog
 * and banner lead either to closing or to the landing page, and onPause, onResume and onDestroy
 * are the host's entry points for lifecycle changes.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.config.AdConfig;
import com.norveza.controller.ad.huichuan.config.AdSlot;
import com.norveza.controller.ad.huichuan.data.AdData;
import com.norveza.controller.ad.huichuan.data.AdDetail;
import com.norveza.controller.ad.huichuan.data.AdVideo;
import com.norveza.controller.ad.huichuan.data.RewardTracker;
import com.norveza.controller.ad.huichuan.stat.AdEventBuilder;
import com.norveza.controller.ad.huichuan.stat.AdEventReporter;
import com.norveza.controller.ad.huichuan.constant.AdStyles;
import com.norveza.controller.ad.huichuan.constant.HCAdError;
import com.norveza.controller.ad.huichuan.utils.ActivityHelper;
import com.norveza.controller.ad.huichuan.utils.log.LogPrinter;
import com.norveza.controller.ad.huichuan.view.AdClickRouter;
import com.norveza.controller.ad.huichuan.view.rewardvideo.RewardInteractionListener;
import com.norveza.controller.ad.huichuan.view.rewardvideo.dialog.HCRewardVideoCloseDialog;
import com.norveza.controller.ad.huichuan.view.rewardvideo.dialog.HCRewardVideoEndDialog;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCLoadingView;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCNetImageView;
import com.norveza.controller.player.PlayerCore;
import com.norveza.controller.player.view.VideoView;

public class HCRewardVideoView extends RelativeLayout implements View.OnClickListener, HCCountDownView.CountDownListener {
    private static final String TAG = "HCRewardVideoView";
    private static final boolean DEBUG = AdConfig.DEBUG;

    private VideoView videoView;
    private ViewGroup functionLayout;
    private View closeButton;
    private HCLoadingView loadingView;
    private HCRewardVideoBannerView bannerView;
    private HCNetImageView firstFrameImage;
    private HCSoundSwitchButton soundSwitchButton;
    private TextView tipText;
    private Activity mActivity;
    private Handler handler;
    private HCCountDownView countDownView;

    private RewardInteractionListener rewardListener;
    private AdData adData;
    private AdSlot adSlot;
    /**
     * Cached video length in ms; it stays 0 until getDuration gets a positive value from the
     * player.
     */
    private long mDuration;

    /**
     * stateResumed is the value set by a non-user pause from onPause; onResume restarts playback
     * only from it, while statePausedByUser waits for the close dialog's answer.
     */
    private static final int stateIdle = 1;// 空闲
    private static final int statePlaying = 2;// 播放中
    private static final int stateResumed = 3;// 广告被暂停
    private static final int statePausedByUser = 4;// 用户手动暂停
    private static final int stateFinished = 5;// 播放完成，或者播放错误

    private int playState = stateIdle;

    //开始播放1秒后回调并上报广告展示
    private static final long firstFrameDelayMs = 1000;

    /**
     * Set once the first-frame image loads, so completion can put the image back over the finished
     * video.
     */
    private boolean firstFrameLoaded;

    /**
     * Kept so that a player that finishes preparing while the activity is paused is paused
     * straight away.
     */
    private boolean activityPaused;

    /**
     * Shared by every reportEvent call; each caller updates its progress just before reporting.
     */
    private final RewardTracker rewardTracker = new RewardTracker();

    public HCRewardVideoView(Context context) {
        this(context, null);
    }

    public HCRewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity, since dialogs are shown on it and it is finished on
        // close; any other context fails this cast.
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.view_hc_rewardvideo, this);

        setBackgroundColor(0xff000000);

        videoView = (VideoView) findViewById(R.id.hc_rewardvideo_video_view);
        firstFrameImage = (HCNetImageView) findViewById(R.id.hc_rewardvideo_img_first_frame);
        bannerView = (HCRewardVideoBannerView) findViewById(R.id.hc_rewardvideo_banner_view);
        countDownView = (HCCountDownView) findViewById(R.id.hc_countdown_view);
        loadingView = (HCLoadingView) findViewById(R.id.hc_rewardvideo_loading);
        soundSwitchButton = (HCSoundSwitchButton) findViewById(R.id.hc_sound_switch_button);
        tipText = (TextView) findViewById(R.id.hc_tip_rewardvideo);
        closeButton = findViewById(R.id.hc_close_button);
        functionLayout = (ViewGroup) findViewById(R.id.ll_function);

        countDownView.setVideoView(videoView);
        countDownView.setCountDownListener(this);
        bannerView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        initSoundSwitch();

        handler = new Handler(Looper.getMainLooper());

        adjustTopMargin();
    }

    /**
     * When ActivityHelper says a top margin is needed, the function row is pushed down by the
     * status bar height by editing its existing layout params in place.
     */
    public void adjustTopMargin() {
        if (ActivityHelper.needsTopMargin(getContext())) {
            int topMargin = ActivityHelper.getStatusBarHeight();
            LayoutParams params = (LayoutParams) functionLayout.getLayoutParams();
            params.topMargin = topMargin;
        }
    }

    private void showLoadingView() {
        loadingView.show();
        countDownView.setVisibility(GONE);
        soundSwitchButton.setVisibility(GONE);
    }

    /**
     * Also hides the first-frame image, so the placeholder gives way to the video once it is
     * prepared.
     */
    private void dismissLoadingView() {
        loadingView.dismiss();
        countDownView.setVisibility(VISIBLE);
        soundSwitchButton.setVisibility(VISIBLE);
        firstFrameImage.setVisibility(GONE);
    }

    private void initSoundSwitch() {
        soundSwitchButton.setSoundDefaultMute(AdConfig.isDefaultMute());
        soundSwitchButton.setSoundSwitchStatusChangedListener(new HCSoundSwitchButton.SoundSwitchListener() {
            @Override
            public void onStatueChanged(boolean isOpen) {
                // The button reports whether sound is on, so the player's mute flag is its
                // inverse.
                videoView.setMute(!isOpen);
            }
        });
    }

    /**
     * Set the listener first: invalid data is reported to the stats either way, but the listener
     * is told and the activity closed only when a listener is set. The banner and tip text are
     * filled whether or not validation passed.
     */
    public void bindAd(AdSlot adSlot, AdData adData) {
        this.adSlot = adSlot;
        this.adData = adData;

        HCAdError adError = validateAd(adData);
        if (adError != null) {
            if (DEBUG) {
                LogPrinter.e(TAG, "【HC】【RewardVideo】playVideo error, error code=" + adError.getCode() + ",error msg=" + adError.getMessage());
            }
            reportError(adError);

            if (rewardListener != null) {
                rewardListener.onError(adError.getCode(), adError.getMessage());
                closeAd();
            }
        }

        bannerView.setData(adData);

        if (this.adSlot != null) {
            String tipShown = this.adSlot.getTipText();
            if (!TextUtils.isEmpty(tipShown)) {
                tipText.setText(tipShown);
            }
        }
    }

    // 广告数据解析
    private HCAdError validateAd(AdData adData) {
        if (adData == null) {
            return HCAdError.AD_DATA_INCOMPLETE;
        }

        String style = adData.style;
        if (DEBUG) {
            LogPrinter.d(TAG, "【HC】【RewardVideo】playVideo adStyle=" + style + ",styleName=" + AdStyles.getStyleName(style));
        }
        if (!isSupportedStyle(style)) {
            return HCAdError.AD_STYLE_NOT_SUPPORT;
        }

        AdDetail adDetail = adData.detail;
        if (adDetail == null) {
            return HCAdError.AD_DATA_INCOMPLETE;
        }

        AdVideo adVideo = adDetail.getVideo();
        if (adVideo == null) {
            return HCAdError.AD_DATA_INCOMPLETE;
        }

        String url;
        // Example: with HD preferred and an empty hdUrl, the plain url is used; if that is empty
        // too, AD_URL_EMPTY is returned.
        if (AdConfig.isHdVideoPreferred() && !TextUtils.isEmpty(adVideo.hdUrl)) {
            url = adVideo.hdUrl;
        } else {
            url = adVideo.url;
        }
        if (TextUtils.isEmpty(url)) {
            return HCAdError.AD_URL_EMPTY;
        }

        // A null or non-numeric skipTime leaves 0 here, and onVideoPrepared then never starts the
        // countdown.
        long skipShowTime = 0;
        try {
            skipShowTime = Long.valueOf(adDetail.skipTime);
        } catch (NumberFormatException e) {
            if (AdConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        // Square styles get a 1:1 player and a centre-cropped first frame; other styles keep the
        // player's own ratio and fit the image inside.
        boolean adjustFullScreenWidth = AdStyles.isSquareStyle(adData.style);
        loadFirstFrame(adDetail.firstFrameUrl, adjustFullScreenWidth);

        startPlayback(url, skipShowTime, adjustFullScreenWidth);
        return null;
    }

    /**
     * Exact string match against four style codes; a null style matches none and is rejected.
     */
    private boolean isSupportedStyle(String adStyle) {
        return TextUtils.equals("24", adStyle) || TextUtils.equals("25", adStyle)
                || TextUtils.equals("71", adStyle) || TextUtils.equals("72", adStyle);
    }

    private void loadFirstFrame(String firstFrameUrl, boolean adjustFullScreenWidth) {
        if (TextUtils.isEmpty(firstFrameUrl)) {
            return;
        }

        // 根据视频比例，设置图片的scaleType
        if (!adjustFullScreenWidth) {
            firstFrameImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            firstFrameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        firstFrameImage.setNetImageLoaderListener(new HCNetImageView.OnImageLoadListener() {
            @Override
            public void onComplete(boolean success, Bitmap bitmap) {
                // If the video is already playing when the image arrives, the image stays hidden
                // so it never covers live playback.
                if (success && !videoView.isPlaying()) {
                    firstFrameImage.setVisibility(VISIBLE);
                }

                if (success) {
                    firstFrameLoaded = true;
                }
            }
        });
        firstFrameImage.loadNetImage(firstFrameUrl);
    }

    /**
     * The loading view stays up until onVideoPrepared dismisses it. The starting mute flag comes
     * from the same AdConfig default as the sound button, so the icon and the player agree.
     */
    private void startPlayback(String videoUrl, final long skipShowTime, boolean adjustFullScreenWidth) {
        showLoadingView();

        if (adjustFullScreenWidth) {
            videoView.setAspectRatio(1);
        }
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMute(AdConfig.isDefaultMute());

        videoView.setOnPreparedListener(new PlayerCore.OnPreparedListener() {
            @Override
            public void onPrepared(PlayerCore playerCore) {
                onVideoPrepared(skipShowTime);
            }
        });

        videoView.setOnCompletionListener(new PlayerCore.OnCompletionListener() {
            @Override
            public void onCompletion(PlayerCore playerCore) {
                onVideoCompleted();
            }
        });

        videoView.setOnErrorListener(new PlayerCore.OnErrorListener() {
            @Override
            public boolean onError(PlayerCore playerCore, int what, int extra) {
                onPlayError(what, extra);
                return false;
            }
        });
    }

    /**
     * The state is marked finished, and the error is recorded and reported. Progress is then saved
     * before event 8, so that event carries the position at failure. The listener gets the error
     * code and a message ending in ",what,extra", and then the activity closes.
     */
    private void onPlayError(int what, int extra) {
        playState = stateFinished;

        rewardTracker.recordError(what, extra);

        if (DEBUG) {
            LogPrinter.e(TAG, "【HC】【RewardVideo】playVideo error=" + "what=" + what + ",extra=" + extra);
        }
        reportError(HCAdError.AD_PLAY_ERROR);

        rewardTracker.updateProgress(videoView.getCurrentPosition(), mDuration);
        reportEvent(8);

        dismissLoadingView();
        if (rewardListener != null) {
            rewardListener.onError(HCAdError.AD_PLAY_ERROR.getCode(), HCAdError.AD_PLAY_ERROR.getMessage() + "," + what + "," + extra);
        }

        closeAd();
    }

    /**
     * Returns the cached length once it is positive; otherwise it asks the player again. A player
     * that still reports 0 or less leaves the cache unset, so the next call retries.
     */
    @Override
    public long getDuration() {
        if (mDuration > 0) {
            return mDuration;
        }

        if ((videoView != null)) {
            mDuration = videoView.getDuration();
        }
        return mDuration;
    }

    private void onVideoCompleted() {
        playState = stateFinished;
        if (DEBUG) {
            LogPrinter.d(TAG, "【HC】【RewardVideo】playVideo complete");
        }

        // Stopped first so no countdown tick runs after the video has ended.
        countDownView.close();

        rewardTracker.updateProgress(videoView.getCurrentPosition(), mDuration);
        rewardTracker.onComplete();

        reportEvent(7);

        if (firstFrameLoaded) {
            firstFrameImage.setVisibility(VISIBLE);
        }
        // Completion both signals the end of the video and grants the reward; leaving through the
        // close dialog or an error calls neither.
        if (rewardListener != null) {
            rewardListener.onVideoComplete();
        }
        if (rewardListener != null) {
            rewardListener.onReward();
        }

        functionLayout.setVisibility(GONE);
        bannerView.setVisibility(GONE);

        showEndDialog();
    }

    /**
     * Loading is dismissed and the player started, and then the duration cache is filled so the
     * progress sent with event 4 has a length. The countdown runs only for a positive skip time.
     */
    private void onVideoPrepared(long skipTime) {
        dismissLoadingView();
        videoView.start();
        getDuration();

        if (DEBUG) {
            LogPrinter.d(TAG, "【HC】【RewardVideo】playVideo startVideo");
        }
        playState = statePlaying;

        rewardTracker.updateProgress(videoView.getCurrentPosition(), mDuration);
        rewardTracker.onPlayStart();

        reportEvent(4);

        if (skipTime > 0) {
            countDownView.start();
        }

        // Covers an activity pause that came before preparation finished; pausePlayback(false)
        // sets stateResumed so that onResume can continue.
        if (activityPaused) {
            pausePlayback(false);
        }

        // One second later the ad counts as shown only if the video is still playing or paused by
        // the activity. A user pause, completion or error within that second skips the report.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isVideoActive()) {
                    return;
                }

                reportAdShown();
            }
        }, firstFrameDelayMs);
    }

    private boolean isVideoActive() {
        return videoView.isPlaying() || (playState == stateResumed);
    }

    @Override
    public void showCloseButton() {
        // The countdown can call this on more than one tick, so a button that is already visible
        // is left alone.
        if (!closeButton.isShown()) {
            closeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Reported with subType 2 and eventType 1 and, unlike reportEvent, without the reward tracker.
     */
    private void reportAdShown() {
        if (rewardListener != null) {
            rewardListener.onAdShow(adData);
        }

        AdEventReporter.report(new AdEventBuilder.Builder()
                .adData(adData)
                .subType(2)
                .eventType(1)
                .build());
    }

    public void setRewardAdInteractionListener(RewardInteractionListener rewardAdInteractionListener) {
        this.rewardListener = rewardAdInteractionListener;
    }

    public void onPause() {
        // The flag is set even before playback starts so onVideoPrepared can honour it; only a
        // playing video is paused here.
        activityPaused = true;
        if (playState == statePlaying) {
            pausePlayback(false);
        }
    }

    public void onResume() {
        activityPaused = false;
        // A video paused by the user through the close dialog stays paused until the dialog's
        // continue choice.
        if (playState == stateResumed) {
            resumePlayback();
        }
    }

    public void onDestroy() {
        releasePlayer();
    }

    /**
     * Marks the state finished so onPause and onResume no longer pause or resume, then stops and
     * releases the player and cancels the countdown timer.
     */
    private void releasePlayer() {
        playState = stateFinished;

        videoView.stop();
        videoView.release();
        countDownView.close();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hc_close_button) {
            showCloseDialog();
        } else if (id == R.id.hc_rewardvideo_banner_view) {
            openLandingPage("rewardvideo");
        }
    }

    private void showCloseDialog() {
        // Paused as a user pause, so an activity resume while the dialog is open does not restart
        // the video.
        pausePlayback(true);
        HCRewardVideoCloseDialog.show(mActivity, new HCRewardVideoCloseDialog.CloseListener() {
            @Override
            public void onCancel() {
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }

                // Progress is saved and marked cancelled before event 8, the same event that is
                // sent after a play error.
                rewardTracker.updateProgress(videoView.getCurrentPosition(), mDuration);
                rewardTracker.onCancelled();
                reportEvent(8);
                closeAd();
            }

            @Override
            public void onContinueVideo() {
                resumePlayback();
            }
        });
    }

    /**
     * byUser picks statePausedByUser for the dialog or stateResumed for an activity pause.
     * Progress is saved before event 6, and the countdown timer is cancelled so the text stops
     * while paused.
     */
    private void pausePlayback(boolean byUser) {
        if (DEBUG) {
            LogPrinter.d(TAG, "【HC】【RewardVideo】playVideo pause,isManualPause=" + byUser);
        }
        playState = byUser ? statePausedByUser : stateResumed;

        videoView.pause();

        rewardTracker.updateProgress(videoView.getCurrentPosition(), mDuration);
        rewardTracker.onPause();

        reportEvent(6);

        countDownView.pause();
    }

    /**
     * Sends no event and does not refresh progress; the countdown's start() replaces the stopped
     * timer with a new one.
     */
    private void resumePlayback() {
        if (DEBUG) {
            LogPrinter.d(TAG, "【HC】【RewardVideo】playVideo resume");
        }
        playState = statePlaying;
        videoView.start();

        rewardTracker.onResume();

        countDownView.start();
    }

    private void closeAd() {
        releasePlayer();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void showEndDialog() {
        HCRewardVideoEndDialog.show(mActivity, adData,
                new HCRewardVideoEndDialog.EndListener() {
                    @Override
                    public void onActionClick() {
                        openLandingPage("rewardvideo");
                    }

                    @Override
                    public void onCloseClick() {
                        if (rewardListener != null) {
                            rewardListener.onAdClose();
                        }
                        closeAd();
                    }
                });
    }

    // 打开落地页
    private void openLandingPage(String openFrom) {
        // Routes the click with the slot id, or null when no slot was bound, plus the source tag,
        // and the listener is told after routing. Both the banner and the end dialog use
        // "rewardvideo".
        Activity activity = mActivity;
        AdData adDataValue = adData;
        AdClickRouter.route(activity, adDataValue, null,
                adSlot == null ? null : adSlot.getSlotId(), openFrom);

        if (rewardListener != null) {
            rewardListener.onAdClick(adData);
        }
    }

    /**
     * Event codes used in this view: 4 at play start, 6 on pause, 7 on completion and 8 on error
     * or user cancel. Error reports instead use type 3 without the tracker.
     */
    private void reportEvent(int eventType) {
        AdEventReporter.report(new AdEventBuilder.Builder()
                .tracker(rewardTracker)
                .adData(adData)
                .eventType(eventType)
                .build());
    }

    private void reportError(HCAdError error) {
        AdEventReporter.report(new AdEventBuilder.Builder()
                .adData(adData)
                .eventType(3)
                .error(error)
                .build());
    }
}
