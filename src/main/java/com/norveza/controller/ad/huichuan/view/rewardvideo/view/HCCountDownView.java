/*
 * Shows the whole seconds left in a playing video, and asks its listener to reveal a close button
 * once playback passes five seconds. start() runs a java.util.Timer that ticks every 500 ms after
 * a 300 ms delay. Each tick goes through the SafeHandler only while the attached VideoView is
 * playing. handleMessage then reads the listener's duration and the player's position and sets the
 * text.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.utils.SafeHandler;
import com.norveza.controller.player.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class HCCountDownView extends TextView implements SafeHandler.MessageCallback {

    private static final long skipShowPosition = 5 * 1000;
    private VideoView videoView;
    private CountDownListener countDownListener;


    private SafeHandler handler = new SafeHandler(this);

    private Timer mTimer;
    private TimerTask timerTask;

    public HCCountDownView(Context context) {
        this(context, null);
    }

    public HCCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.shape_bg_hc_func_btn);
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void start() {
        // A cancelled java.util.Timer cannot be scheduled again, so any running one is torn down
        // and replaced, which keeps a single timer alive.
        if (mTimer != null) {
            close();
        }

        mTimer = new Timer();
        timerTask = new TimerTask() {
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

        mTimer.schedule(timerTask, 300, 500);
    }

    public void pause() {
        close();
    }

    public void close() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (videoView == null || countDownListener == null) {
            return;
        }

        long totalTime = countDownListener.getDuration();
        long currentPosition = videoView.getCurrentPosition();

        // The window is 1000 ms wide and ticks come every 500 ms, so a playing video normally gets
        // a tick inside it.
        if (currentPosition >= skipShowPosition && currentPosition < 6 * 1000) {
            countDownListener.showCloseButton();
        }

        // Example: duration 30000 at position 12400 leaves 17600 ms, shown as 17; duration 200000
        // at position 0 gives 200, capped to 99. A remainder of zero or less, as when the duration
        // is still 0, leaves the old text.
        long timeLeft = totalTime - currentPosition;
        if (timeLeft <= 0) {
            return;
        }

        long seconds = timeLeft / 1000;
        if (seconds > 99) {
            seconds = 99;
        }
        setText(String.valueOf(seconds));

    }

    interface CountDownListener {
        long getDuration();

        void showCloseButton();
    }
}
