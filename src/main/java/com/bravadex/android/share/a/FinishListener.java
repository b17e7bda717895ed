package com.bravadex.android.share.a;

/**
 * 分享页面结束时回调。
 */
public interface FinishListener {
    void onFinish();
}
