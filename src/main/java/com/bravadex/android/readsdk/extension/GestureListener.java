/*
 * Gesture callbacks for the reading view, each taking the Android MotionEvents of the gesture.
 * Each boolean return is the listener's answer for that event. onCancel and notifyEnd return
 * nothing.
 */
package com.bravadex.android.readsdk.extension;

import android.view.MotionEvent;

/**
 *手势回调接口
 */
public interface GestureListener {

    boolean onSingleTapUp(MotionEvent e);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * Paired with onFling, and isReleaseOnScroll with onScroll; both take the same arguments as
     * their pair.
     */
    boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onLongPress(MotionEvent e);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean  isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onDown(MotionEvent e);

    boolean onUp(MotionEvent e);

    void onCancel(MotionEvent e);

    boolean notifyDown(MotionEvent e);

    void notifyEnd(MotionEvent e);
}
