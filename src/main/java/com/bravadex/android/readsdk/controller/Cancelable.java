package com.bravadex.android.readsdk.controller;

/**
 * 可取消的任务
 */
public interface Cancelable {
    void cancel();
}
