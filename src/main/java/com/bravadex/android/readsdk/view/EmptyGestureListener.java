/*
 * A GestureListener that declines everything: each boolean callback returns false and each void
 * callback does nothing. Under GestureHandler, a listener that never returns true never becomes
 * the active listener. It is still offered gestures, but it never claims one or keeps other
 * listeners from receiving it.
 */
package com.bravadex.android.readsdk.view;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.extension.GestureListener;

public class EmptyGestureListener implements GestureListener {
    /**
     * Returning false here keeps GestureHandler from choosing this listener at touch down.
     */
    @Override
    public boolean notifyDown(MotionEvent e) {
        return false;
    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                    float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                     float distanceY) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

}
