/*
 * Shows how many whole seconds of a video remain, capped at 99. start schedules a Timer task every
 * 500 ms after a 300 ms delay; while the VideoView is playing, the task posts a message through a
 * WeakHandler, and handleMessage computes the text from the listener's duration and the video's
 * position. pause and close both cancel the timer, and start creates a new one, so resuming reads
 * the current position again.
 */
package com.norveza.controller.ad.common.view.rewardvideo.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.utils.WeakHandler;
import com.norveza.controller.player.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放时显示剩余秒数（最多 99）的倒计时控件。
 */
public class CountDownView extends TextView implements WeakHandler.MessageListener {

    private Timer mTimer;
    private TimerTask timerTask;
    private WeakHandler handler = new WeakHandler(this);
    private VideoView videoView;
    private CountDownListener countDownListener;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.shape_bg_common_func_btn);
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public void setVideoView(VideoView videoView){
        this.videoView = videoView;
    }

    public void setCountDownListener(CountDownListener listener){
        this.countDownListener = listener;
    }

    public void start(){
        if(mTimer != null){
            close();
        }

        mTimer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread; no message is posted while the video is paused or
                // unset, so the text freezes.
                if(videoView == null || !videoView.isPlaying()) return;
                handler.sendEmptyMessage(0);
            }
        };
        mTimer.schedule(timerTask, 300, 500);
    }

    public void pause(){
        close();
    }

    public void close(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if(videoView == null || countDownListener == null) return;

        long totalTime = countDownListener.getDuration();
        long currentTime = videoView.getCurrentPosition();
        // The 1000 ms window with 500 ms ticks usually catches two ticks, so onSkipAvailable can
        // fire more than once.
        if(currentTime >= 5000 && currentTime < 6000){
            countDownListener.onSkipAvailable();
        }
        // Truncates to whole seconds: 30000 − 12400 = 17600 ms shows 17; under one second shows 0,
        // and at or past the end the last text stays.
        long time = totalTime - currentTime;
        if(time <= 0) return;
        time = time / 1000L;
        if(time > 99) time = 99;
        setText(String.valueOf(time));
    }

    interface CountDownListener{
        long getDuration();

        void onSkipAvailable();
    }
}
