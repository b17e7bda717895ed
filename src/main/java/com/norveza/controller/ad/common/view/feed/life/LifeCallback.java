package com.norveza.controller.ad.common.view.feed.life;

/**
 * 生命周期监听的适配：只需关心 resume、pause、destroy 的监听者用它，start 和 stop 不做处理
 */
public abstract class LifeCallback implements LifeCycleListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
