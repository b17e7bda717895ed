package com.uc.browser.download.downloader.impl;

import android.os.SystemClock;

/**
 * 按时间窗统计速度：第一次收到数据时立即回调，之后每个窗口回调一次
 */
public class DefaultSpeedCalculator implements ISpeedCalculator {
    private static final long WINDOW_MILLS = 500;

    private SpeedCallback mCallback;
    private long mWindowStart = -1;
    private long mWindowBytes;
    private int mSpeed;

    @Override
    public void setCallback(SpeedCallback callback) {
        mCallback = callback;
    }

    @Override
    public void updateSpeed(int len) {
        long now = SystemClock.elapsedRealtime();
        boolean first = mWindowStart < 0;
        if (first) {
            mWindowStart = now;
        }
        mWindowBytes += len;
        long elapsed = now - mWindowStart;
        if (first || elapsed >= WINDOW_MILLS) {
            mSpeed = (int) (mWindowBytes * 1000 / Math.max(elapsed, 1));
            if (!first) {
                mWindowStart = now;
                mWindowBytes = 0;
            }
            if (mCallback != null) {
                mCallback.onSpeedChanged();
            }
        }
    }

    @Override
    public int getInstantSpeed() {
        return mSpeed;
    }

    @Override
    public void reset() {
        mWindowStart = -1;
        mWindowBytes = 0;
        mSpeed = 0;
    }
}
