package com.bravadex.android.skin.observer;

/**
 * 皮肤加载监听器
 */
public interface SkinLoadListener {

    /**
     * 开始加载皮肤
     */
    void onStart();

    /**
     * 加载皮肤成功
     */
    void onSuccess();

    /**
     * 加载失败
     */
    void onError();
}
