package com.norveza.controller.ad.common.view.feed.life;

/**
 * 生命周期监听
 *
 */
public interface LifeCycleListener {
    /**
     * start
     */
    void onStart();

    /**
     * stop
     */
    void onStop();

    /**
     * resume
     */
    void onResume();

    /**
     * pause
     */
    void onPause();

    /**
     * destroy
     */
    void onDestroy();
}
