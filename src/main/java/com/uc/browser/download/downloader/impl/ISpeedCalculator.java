package com.uc.browser.download.downloader.impl;

/**
 * 下载速度（字节/秒）
 */
public interface ISpeedCalculator {
    void setCallback(SpeedCallback callback);

    void updateSpeed(int len);

    int getInstantSpeed();

    void reset();

    interface SpeedCallback {
        void onSpeedChanged();
    }
}
