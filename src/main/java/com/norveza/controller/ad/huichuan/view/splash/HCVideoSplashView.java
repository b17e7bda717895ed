/*
 * Shows a video splash ad in a full-size VideoView, playing a cached local file when one exists
 * and otherwise streaming the url if NetworkPolicy allows it. The constructor resolves the url,
 * checks the cache, calls initSource and sets up playback before the view is attached. If setup
 * fails, attaching to the window reports the ad as shown at once. Player callbacks move a private
 * play state through prepare, playing, paused, completed and error, and visibility changes pause
 * or resume from that state. finishAd reports the show only once, guarded by adShown, and
 * detaching stops and releases the player.
 */
package com.norveza.controller.ad.huichuan.view.splash;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.controller.ad.huichuan.config.AdConfig;
import com.norveza.controller.ad.huichuan.config.AdSlot;
import com.norveza.controller.ad.huichuan.data.AdData;
import com.norveza.controller.ad.huichuan.data.AdVideo;
import com.norveza.controller.ad.huichuan.event.AdEventBuilder;
import com.norveza.controller.ad.huichuan.event.AdEventReporter;
import com.norveza.controller.ad.huichuan.utils.NetworkPolicy;
import com.norveza.controller.player.PlayerCore;
import com.norveza.controller.player.view.VideoView;
import com.belnotec.adversdk.util.CacheUtils;
import com.belnotec.adversdk.util.StringUtils;

import java.io.File;

/**
 * 展示视频开屏广告样式
 */
public class HCVideoSplashView extends BaseSplashView {
    public static final String TAG = "HCVideoSplashView";

    private VideoView videoView;
    /**
     * Only onResume and onPause read this state. onVideoPrepared sets prepare, not playing, so
     * hiding the view before the first frame renders pauses nothing.
     */
    private PlayState playState = PlayState.playStateIdle;

    private String videoUrl;
    private boolean hasLocalFile;
    /**
     * False when the url is empty or the network policy refuses online play. onAttachedToWindow
     * reads it to end the ad at once.
     */
    private boolean playStarted;

    /**
     * Set in setVideoSource and read by the prepare and render-start handlers as the zero point
     * for their wait-time checks.
     */
    private long startTime;

    private enum PlayState {
        playStateIdle,
        playStatePrepare,
        playStatePlaying,
        playStatePause,
        playStateCompleted,
        playStateError
    }

    public HCVideoSplashView(Context context, int adType, SplashParams splashParams, AdData adData, String thirdPlacementId,
                             AdSlot enjoySlot) {
        super(context, splashParams, adData, thirdPlacementId, enjoySlot);
        // videoUrl must be set before hasLocalVideoFile and startPlayback, because both read it.
        videoUrl = getVideoUrl();
        hasLocalFile = hasLocalVideoFile();
        initSource(context, adType, hasLocalFile);
        // Playback is set up inside the constructor, so playStarted is already known when
        // onAttachedToWindow runs.
        playStarted = startPlayback();
    }

    @Override
    protected void setupView(Context context) {
        videoView = new VideoView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(videoView, layoutParams);
        videoView.setAspectRatio(1);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE both pause, and only VISIBLE resumes.
        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When no source was set, no player callback will ever call finishAd, so the show is
        // reported here instead.
        if (!playStarted) {
            finishAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The state is marked completed, so a later visibility change neither pauses nor resumes a
        // released player.
        onDestroy();
    }

    private void finishAd() {
        // Render start, both timeout paths and attach can each reach finishAd. Only the first call
        // notifies onAdShow and sends the report.
        if (!adShown) {
            adShown = true;
            if (adListener != null) {
                adListener.onAdShow();
            }

            // 上报事件
            AdEventBuilder builder = new AdEventBuilder.Builder().setAdData(adData).setEventType(2).setActionType(1).build();
            AdEventReporter.report(builder);
        }
    }

    private String getVideoUrl() {
        // A missing material or video gives a null url, which startPlayback and hasLocalVideoFile
        // treat as empty.
        if (adData.material == null) {
            return null;
        }
        AdVideo video = adData.material.getVideo();
        return video != null ? video.url : null;
    }

    private boolean startPlayback() {
        if (StringUtils.isEmpty(videoUrl)) {
            Log.e(TAG, "play url is empty, play failed");
            return false;
        }

        String cachedPath = CacheUtils.getCachedPath(mContext, videoUrl);
        // A non-empty cache path is not enough on its own. hasLocalFile also confirms the file
        // exists, and otherwise the code falls through to online play.
        if (StringUtils.isNotEmpty(cachedPath) && hasLocalFile) {
            Log.d(TAG, "play video file exist, user local. path = " + cachedPath);
            setVideoSource(cachedPath);
            return true;
        } else {
            if (NetworkPolicy.canPlayOnline(mContext)) {
                Log.d(TAG, "prepare video online, url = " + videoUrl);
                setVideoSource(videoUrl);
                return true;
            } else {
                // The video view is hidden and false is returned, so the ad is finished as soon as
                // the view is attached.
                videoView.setVisibility(View.GONE);
                Log.e(TAG, "current network not permit play video");
                return false;
            }
        }
    }

    private boolean hasLocalVideoFile() {
        if (StringUtils.isEmpty(videoUrl)) {
            Log.e(TAG, "play url is empty, play failed");
            return false;
        }

        String videoPath = CacheUtils.getCachedPath(mContext, videoUrl);
        if (StringUtils.isNotEmpty(videoPath)) {
            File file = new File(videoPath);
            // True only when the cache gives a path and a file is present at that path.
            return file.exists();
        }
        return false;
    }

    private void setVideoSource(String url) {
        // The clock starts before the source is set, so the measured wait includes the whole
        // preparation.
        startTime = System.currentTimeMillis();
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMute(true);
        videoView.setOnPreparedListener(new PlayerCore.OnPreparedListener() {
            @Override
            public void onPrepared(PlayerCore mp) {
                HCVideoSplashView.this.onVideoPrepared();
            }
        });

        videoView.setOnInfoListener(new PlayerCore.OnInfoListener() {
            @Override
            public boolean onInfo(PlayerCore mp, int what, int extra) {
                // 3: video rendering started
                if (what == 3) {
                    onVideoRenderStart();
                }
                return false;
            }
        });

        videoView.setOnErrorListener(new PlayerCore.OnErrorListener() {
            @Override
            public boolean onError(PlayerCore mp, int what, int extra) {
                onVideoError(what, extra);
                return false;
            }
        });

        videoView.setOnCompletionListener(new PlayerCore.OnCompletionListener() {
            @Override
            public void onCompletion(PlayerCore mp) {
                onVideoComplete();
            }
        });
    }

    private void onVideoPrepared() {
        try {
            long waitTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, "onVideoPrepared, prepare start video, prepare wait time = " + waitTime);
            // Both values are in milliseconds. For example, with a configured wait of 3000 and a
            // prepare that took 3500, start is never called and the show is reported without the
            // video.
            if (waitTime > AdConfig.getVideoCacheWaitTime()) {
                finishAd();
                Log.e(TAG, "onVideoPrepared, prepare wait time timeout, play cancel! config wait time = " + AdConfig.getVideoCacheWaitTime());
            } else {
                videoView.start();
                // The state becomes playing only when the render-start info arrives.
                playState = PlayState.playStatePrepare;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoRenderStart() {
        long waitTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, "onInfo, media render start, wait time = " + waitTime);
        // A late first frame releases the player, and the cover stays visible.
        if (waitTime > AdConfig.getVideoCacheWaitTime()) {
            Log.e(TAG, "onVideoRenderStart, render wait time timeout, play cancel! config wait time = " + AdConfig.getVideoCacheWaitTime());
            finishAd();
            videoView.release();
        } else {
            playState = PlayState.playStatePlaying;
            videoRendered = true;
            // The cover is hidden only after real frames are drawing, so the view never shows
            // blank.
            coverView.setVisibility(View.GONE);
            finishAd();
        }
    }

    private void onVideoError(int what, int extra) {
        Log.e(TAG, "onVideoError, what : " + what + ", extra : " + extra);
        // The error state makes onResume and onPause ignore the player. This path reports
        // onAdError and never calls finishAd.
        playState = PlayState.playStateError;
        videoView.setVisibility(View.GONE);
        videoView.release();
        if (null != adListener) {
            adListener.onAdError(what, "VideoError:" + extra);
        }
    }

    private void onVideoComplete() {
        Log.d(TAG, "onVideoComplete, play finished");
        playState = PlayState.playStateCompleted;
    }

    private void onResume() {
        Log.d(TAG, "onResume, mPlayState = " + playState);
        // Playback resumes only from a pause and only while the video view itself is visible, so a
        // video hidden by an error or by the network check stays stopped.
        if (playState == PlayState.playStatePause) {
            if (videoView.getVisibility() == View.VISIBLE) {
                playState = PlayState.playStatePlaying;
                videoView.start();
            }
        }
    }

    private void onPause() {
        Log.d(TAG, "onPause, mPlayState = " + playState);
        if (playState == PlayState.playStatePlaying) {
            videoView.pause();
            playState = PlayState.playStatePause;
        }
    }

    private void onDestroy() {
        Log.d(TAG, "onDestroy, prepare stop video. mPlayState = " + playState);
        playState = PlayState.playStateCompleted;
        videoView.stop();
        videoView.release();
    }
}
