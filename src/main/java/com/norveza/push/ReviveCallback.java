package com.norveza.push;

/**
 * 保活唤醒回调：进程被拉起后调用。
 */
public interface ReviveCallback {

    void onRevive();
}
