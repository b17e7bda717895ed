/*
 * Plays a full-screen rewarded video ad inside an Activity. setAdData picks one video from the
 * creative and shows its cover image while the player loads. It then plays the video with a
 * countdown, a sound toggle, a banner and a close button that appears later. Player callbacks for
 * prepared, completion and error move playState through its five values, and pause, completion,
 * quit and error update videoTracker and send an event through EventReporter2. The host must
 * forward onPause, onResume and onDestroy and should set the listener before setAdData. Completion
 * grants the reward and shows an end dialog, and closing either dialog finishes the Activity.
 */
package com.norveza.controller.ad.common.view.rewardvideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.api.AdRequest;
import com.norveza.controller.ad.common.constant.AdError;
import com.norveza.controller.ad.common.constant.AdPriorityChecker;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.model.PlayProgress;
import com.norveza.controller.ad.common.model.VideoInfo;
import com.norveza.controller.ad.common.report.AdEventData;
import com.norveza.controller.ad.common.report.EventReporter2;
import com.norveza.controller.ad.common.utils.CutoutScreenUtils;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.AdClickHandler;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoInteractionListener;
import com.norveza.controller.ad.common.view.rewardvideo.dialog.RewardVideoCloseDialog;
import com.norveza.controller.ad.common.view.rewardvideo.dialog.RewardVideoEndDialog;
import com.norveza.controller.ad.common.view.ui.widget.CommonLoadingView;
import com.norveza.controller.ad.common.view.ui.widget.CommonNetImageView;
import com.norveza.controller.player.MediaPlayerBase;
import com.norveza.controller.player.view.VideoView;

import java.util.List;

public class RewardVideoView extends RelativeLayout implements View.OnClickListener,
        CountDownView.CountDownListener {

    private static final boolean DEBUG = AdSdkConfig2.DEBUG;

    private Activity mActivity;
    /**
     * Player duration cached by getDuration. It stays 0 until the player reports a positive value,
     * and it is the total passed to every videoTracker.updatePosition call.
     */
    private long mDuration;

    private CommonNetImageView firstFrameView;
    /**
     * Set only when the cover image loads successfully; onVideoCompleted then shows the cover
     * again over the finished video.
     */
    private boolean firstFrameLoaded;
    private VideoView videoView;
    private CountDownView countDownView;
    private RewardVideoBannerView bannerView;
    private SoundSwitchButton soundSwitch;
    private CommonLoadingView loadingView;
    private View mCloseButton;
    private TextView tipView;

    private ViewGroup functionLayout;

    private Handler mMainHandler;

    /**
     * The creative being shown, set by setAdData; adInfo holds the request, and both go into every
     * AdEventData this view builds.
     */
    private AdInfo2 adContent;
    private AdRequest adInfo;
    private RewardVideoInteractionListener rewardListener;

    // 播放状态：1 初始，2 播放中，3 系统暂停，4 手动暂停，5 结束
    private int playState = 1;
    /**
     * True between the host's onPause and onResume, so onVideoPrepared can pause a video that
     * finishes loading while the page is hidden.
     */
    private boolean activityPaused;
    /**
     * Holds position, pause, quit and error data for the play-state reports; each report first
     * updates its position from the player.
     */
    private final PlayProgress videoTracker = new PlayProgress();

    public RewardVideoView(Context context) {
        this(context, null);
    }

    public RewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity or this cast throws ClassCastException; the Activity is
        // needed for dialogs, click handling and finishing.
        mActivity = (Activity) context;

        LayoutInflater.from(context).inflate(R.layout.view_common_rewardvideo, this);
        setBackgroundColor(Color.BLACK);

        videoView = findViewById(R.id.common_rewardvideo_video_view);
        firstFrameView = findViewById(R.id.common_rewardvideo_img_first_frame);
        bannerView = findViewById(R.id.common_rewardvideo_banner_view);
        countDownView = findViewById(R.id.common_countdown_view);
        loadingView = findViewById(R.id.common_rewardvideo_loading);
        soundSwitch = findViewById(R.id.common_sound_switch_button);
        tipView = findViewById(R.id.common_tip_rewardvideo);
        mCloseButton = findViewById(R.id.common_close_button);
        functionLayout = findViewById(R.id.ll_function);

        // CountDownView reads progress from the player and calls back into this view for
        // getDuration and onSkipAvailable.
        countDownView.setVideoView(videoView);
        countDownView.setCountDownListener(this);

        bannerView.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        initSoundSwitch();

        mMainHandler = new Handler(Looper.getMainLooper());

        applyCutoutMargin();
    }

    public void applyCutoutMargin() {
        // Only on screens that need cutout adaptation, the function row is pushed down by the
        // cutout height by editing its existing layout params.
        if (CutoutScreenUtils.isNeedAdapter(getContext())) {
            int paddingTop = CutoutScreenUtils.getCutoutSize();
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) functionLayout.getLayoutParams();
            layoutParams.topMargin = paddingTop;
        }
    }

    /**
     * Hides the countdown and sound toggle while buffering; dismissLoadingView restores them and
     * also hides the cover image as playback starts.
     */
    private void showLoadingView() {
        loadingView.show();
        countDownView.setVisibility(View.GONE);
        soundSwitch.setVisibility(View.GONE);
    }

    private void dismissLoadingView() {
        loadingView.dismiss();
        countDownView.setVisibility(View.VISIBLE);
        soundSwitch.setVisibility(View.VISIBLE);
        firstFrameView.setVisibility(View.GONE);
    }

    private void initSoundSwitch() {
        // Uses the same AdSdkConfig2.isCacheEnabled flag that prepareVideo gives the player, so
        // the icon and the audio agree before the first tap.
        soundSwitch.setSoundDefaultMute(AdSdkConfig2.isCacheEnabled());
        soundSwitch.setSoundSwitchStatusChangedListener(new SoundSwitchButton.SoundStatusListener() {
            @Override
            public void onStatueChanged(boolean isSoundOpened) {
                // The button reports whether sound is opened, while the player takes a mute flag,
                // hence the negation.
                videoView.setMute(!isSoundOpened);
            }
        });
    }

    /**
     * Stores the request and the creative, then starts playback at once. On failure the error is
     * reported, but the listener is told and the Activity finished only if a listener is already
     * set. The banner and tip text are filled in either way.
     */
    public void setAdData(AdRequest adInfo, AdInfo2 creativeItem) {
        this.adInfo = adInfo;
        this.adContent = creativeItem;

        // 尝试播放动态资源
        AdError error = playVideo(adContent);

        if (error != null) {
            if (DEBUG) {
                AppLog.e("CommonRewardVideoView", "【CommonAPI】【RewardVideo】" +
                        "playVideo error, error code=" + error.getCode() + ",error msg=" + error.getMessage());
            }

            reportAdError(error);
            if (rewardListener != null) {
                rewardListener.onError(error.getCode(), error.getMessage());
                finishActivity();
            }
        }

        bannerView.setData(adContent);
        if (adInfo != null) {
            String adCode = adInfo.getAdCode();
            if (!TextUtils.isEmpty(adCode)) {
                // A null or empty ad code leaves the layout's tip text as it is.
                tipView.setText(adCode);
            }
        }
    }

    /**
     * Returns null once loading has started. Otherwise it returns the AdError for the first check
     * that fails: null creative, empty video list, no video of an accepted priority, or an empty
     * URL.
     */
    private AdError playVideo(AdInfo2 adInfo) {
        if (adInfo == null) {
            return AdError.AD_DATA_INCOMPLETE;
        }

        List<VideoInfo> videos = adInfo.getVideos();
        if (videos == null || videos.isEmpty()) {
            return AdError.AD_URL_EMPTY;
        }

        VideoInfo videoInfo = null;
        // 按列表顺序选出第一个符合条件的视频，高优先级视频仅在开关打开时可选
        boolean isWifiEnv = AdSdkConfig2.isFeedEnabled();
        // Takes the first entry in list order that matches any accepted priority and skips unknown
        // qualities. Example: with the flag off, the list [high, low, normal] selects the low
        // entry, because high is skipped and low comes before normal.
        for (VideoInfo temp : videos) {
            String priority = temp.getQuality();
            if (isWifiEnv && AdPriorityChecker.isHighPriority(priority)) {
                videoInfo = temp;
                break;
            } else if (AdPriorityChecker.isNormalPriority(priority)) {
                videoInfo = temp;
                break;
            } else if (AdPriorityChecker.isLowPriority(priority)) {
                videoInfo = temp;
                break;
            }
        }

        if (videoInfo == null) {
            return AdError.AD_URL_EMPTY;
        }

        String url = videoInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            return AdError.AD_URL_EMPTY;
        }

        final long duration = videoInfo.getDuration();
        // A video narrower than it is tall counts as portrait. For example, 720x1280 gives true,
        // which crops the cover and sets aspect ratio 1 on the player.
        final boolean isShortVideo = videoInfo.getWidth() < videoInfo.getHeight();

        // 提前加载首帧
        loadFirstFrame(videoInfo.getCoverImg(), isShortVideo);

        // 播放视频
        prepareVideo(url, duration, isShortVideo);

        return null;
    }

    private void loadFirstFrame(String frameImg, boolean isShortVideo) {
        if (TextUtils.isEmpty(frameImg)) {
            return;
        }

        if (!isShortVideo) {
            // 横视频，完整显示图片
            firstFrameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // 竖视频，裁剪显示图片
            firstFrameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        firstFrameView.setNetImageLoaderListener(new CommonNetImageView.ImageLoadListener() {
            @Override
            public void onComplete(boolean success, Bitmap bitmap) {
                // Shows the cover only if playback has not begun, so an image that loads late
                // never covers a playing video.
                if (success) {
                    if (!videoView.isPlaying()) {
                        firstFrameView.setVisibility(View.VISIBLE);
                    }
                }

                if (success) {
                    firstFrameLoaded = true;
                }
            }
        });
        firstFrameView.loadImage(frameImg);
    }

    private void prepareVideo(String url, final long duration, boolean isShortVideo) {
        // The loading view stays up until onVideoPrepared or onPlayError dismisses it.
        showLoadingView();

        if (isShortVideo) {
            videoView.setAspectRatio(1);
        }

        videoView.setVideoURI(Uri.parse(url));
        videoView.setMute(AdSdkConfig2.isCacheEnabled());

        videoView.setOnPreparedListener(new MediaPlayerBase.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerBase mp) {
                onVideoPrepared(duration);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayerBase.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerBase mp) {
                onVideoCompleted();
            }
        });

        videoView.setOnErrorListener(new MediaPlayerBase.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerBase mp, int what, int extra) {
                onPlayError(what, extra);
                return false;
            }
        });
    }

    /**
     * Any player error ends playback: the state becomes 5. The error is reported both as an ad
     * error and as a play-state event with the last position, then the listener is told and the
     * Activity finished.
     */
    private void onPlayError(int what, int extra) {
        playState = 5;
        videoTracker.setError(what, extra);

        if (DEBUG) {
            AppLog.e("CommonRewardVideoView", "【CommonAPI】" +
                    "【RewardVideo】playVideo error=" + "what=" + what + ",extra=" + extra);
        }

        // 异常上报
        reportAdError(AdError.AD_PLAY_ERROR);

        videoTracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        reportPlayState(8);

        dismissLoadingView();

        if (rewardListener != null) {
            rewardListener.onError(AdError.AD_PLAY_ERROR.getCode(), AdError.AD_PLAY_ERROR.getMessage() + "," + what + "," + extra);
        }
        finishActivity();
    }

    /**
     * Also called by CountDownView. It caches the first positive player duration; while the player
     * reports 0 or less, each call asks again and returns that value.
     */
    @Override
    public long getDuration() {
        if (mDuration > 0) {
            return mDuration;
        }

        if (videoView != null) {
            mDuration = videoView.getDuration();
        }

        return mDuration;
    }

    /**
     * The countdown is closed before reporting. onVideoComplete is sent before onReward, and the
     * controls and banner are hidden so only the end dialog remains over the cover image.
     */
    private void onVideoCompleted() {
        playState = 5;

        if (DEBUG) {
            AppLog.d("CommonRewardVideoView", "【CommonAPI】" +
                    "【RewardVideo】playVideo complete");
        }

        countDownView.close();

        videoTracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        videoTracker.onComplete();
        reportPlayState(7);

        if (firstFrameLoaded) {
            // 播放完成后显示首帧
            firstFrameView.setVisibility(View.VISIBLE);
        }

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
     * duration is the creative's declared length and only decides whether the countdown runs.
     * mDuration comes from the player through the getDuration call below, made before the tracker
     * needs it.
     */
    private void onVideoPrepared(long duration) {
        dismissLoadingView();
        videoView.start();

        getDuration();

        if (DEBUG) {
            AppLog.d("CommonRewardVideoView", "【CommonAPI】" +
                    "【RewardVideo】playVideo startVideo");
        }

        playState = 2;

        videoTracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        videoTracker.start();
        reportPlayState(4);

        if (duration > 0) {
            countDownView.start();
        }

        // 加载中离开了页面：准备好后按系统暂停处理，回来时再继续
        if (activityPaused) {
            // pauseVideo(false) sets state 3, so onResume will restart playback.
            pauseVideo(false);
        }

        // 播放一秒后上报曝光
        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked after the delay, so a video stopped by error, completion or manual pause
                // within that second is not counted as shown; a system pause still counts.
                if (isVideoPlaying()) {
                    reportAdShow();
                }
            }
        }, 1000);
    }

    /**
     * Counts a system pause (state 3) as playing, so backgrounding the page during the first
     * second does not cancel the exposure report.
     */
    private boolean isVideoPlaying() {
        return (videoView.isPlaying() || (playState == 3));
    }

    @Override
    public void onSkipAvailable() {
        // Called by CountDownView; repeated calls leave the button as it is.
        if (!mCloseButton.isShown()) {
            mCloseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the listener first, then reports event 1 without play progress.
     */
    private void reportAdShow() {
        if (rewardListener != null) {
            rewardListener.onAdShow(adContent);
        }

        AdEventData eventData = new AdEventData.Builder()
                .setAdInfo(adContent)
                .setAdSlot(adInfo)
                .setEventId(1)
                .build();
        EventReporter2.report(eventData);
    }

    public void setRewardAdInteractionListener(RewardVideoInteractionListener rewardAdInteractionListener) {
        this.rewardListener = rewardAdInteractionListener;
    }

    /**
     * Pauses only from state 2. A manual pause (4) is left alone, so returning to the page does
     * not resume a video that is waiting on the close dialog.
     */
    public void onPause() {
        activityPaused = true;
        if (playState == 2) {
            pauseVideo(false);
        }
    }

    /**
     * Resumes only what onPause paused, which is state 3.
     */
    public void onResume() {
        activityPaused = false;
        if (playState == 3) {
            resumeVideo();
        }
    }

    public void onDestroy() {
        releasePlayer();
    }

    /**
     * Sets state 5 first so later onPause and onResume calls do nothing; both onDestroy and
     * finishActivity end up here.
     */
    private void releasePlayer() {
        playState = 5;

        videoView.stop();
        videoView.release();

        countDownView.close();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_close_button) {
            showCloseDialog();
        } else if (id == R.id.common_rewardvideo_banner_view) {
            onBannerClick();
        }
    }

    private void showCloseDialog() {
        // A manual pause sets state 4, which onPause and onResume ignore while the dialog is open.
        pauseVideo(true);

        RewardVideoCloseDialog.show(mActivity, new RewardVideoCloseDialog.RewardVideoCloseListener() {
            @Override
            public void onCancel() {
                // Quitting reports the last position as event 8 before the Activity finishes; this
                // path grants no reward.
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }

                videoTracker.updatePosition(videoView.getCurrentPosition(), mDuration);
                videoTracker.onQuit();
                reportPlayState(8);

                finishActivity();
            }

            @Override
            public void onContinueVideo() {
                resumeVideo();
            }
        });
    }

    private void pauseVideo(boolean isManuallyPause) {
        if (DEBUG) {
            AppLog.d("CommonRewardVideoView", "【CommonAPI】" +
                    "【RewardVideo】playVideo pause,isManualPause=" + isManuallyPause);
        }

        playState = isManuallyPause ? 4 : 3;
        videoView.pause();

        videoTracker.updatePosition(videoView.getCurrentPosition(), mDuration);
        videoTracker.onPause();
        reportPlayState(6);

        countDownView.pause();
    }

    /**
     * Unlike pauseVideo, sends no play-state report; only the tracker records the resume.
     */
    private void resumeVideo() {
        if (DEBUG) {
            AppLog.d("CommonRewardVideoView", "【CommonAPI】" +
                    "【RewardVideo】playVideo resume");
        }

        playState = 2;
        videoView.start();

        videoTracker.onResume();

        countDownView.start();
    }

    /**
     * Releases the player before finishing; finish is skipped if the Activity is already
     * finishing.
     */
    private void finishActivity() {
        releasePlayer();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void showEndDialog() {
        // Shown only after completion, so the reward has already been granted. The action button
        // reuses the banner click path, and close sends onAdClose and finishes.
        RewardVideoEndDialog.show(mActivity, adContent, new RewardVideoEndDialog.RewardVideoEndListener() {
            @Override
            public void onActionClick() {
                onBannerClick();
            }

            @Override
            public void onCloseClick() {
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
                finishActivity();
            }
        });
    }

    private void onBannerClick() {
        // The click is handled before the listener is told of it.
        AdClickHandler.handleClick(mActivity, adInfo, adContent, null);

        if (rewardListener != null) {
            rewardListener.onAdClick(adContent);
        }
    }

    /**
     * 上报视频播放状态
     */
    private void reportPlayState(int event) {

        // Attaches the current videoTracker, so callers update its position before calling this.
        AdEventData eventData = new AdEventData.Builder()
                .setPlayProgress(videoTracker)
                .setAdInfo(adContent)
                .setAdSlot(adInfo)
                .setEventId(event)
                .build();
        EventReporter2.report(eventData);
    }

    private void reportAdError(AdError error) {

        // Error events carry no play progress; for play errors, onPlayError sends a separate
        // play-state report that includes it.
        AdEventData eventData = new AdEventData.Builder()
                .setAdInfo(adContent)
                .setAdSlot(adInfo)
                .setEventId(3)
                .setError(error)
                .build();

        EventReporter2.report(eventData);
    }
}
