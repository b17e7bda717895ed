package com.norveza.controller.ad.huichuan.view.feed.life;

/**
 * The lifecycle of the page that hosts an ad view (LifeListenerFragment).
 */
public interface LifeCycleListener {

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();
}
