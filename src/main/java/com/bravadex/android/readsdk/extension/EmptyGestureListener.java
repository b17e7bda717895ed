/*
 * GestureListener that ignores every gesture: each boolean callback, including isReleaseOnFling
 * and isReleaseOnScroll, returns false for any input. onCancel and notifyEnd do nothing. It keeps
 * no state, so a subclass overrides just the events it handles and keeps false for the rest.
 */
package com.bravadex.android.readsdk.extension;

import android.view.MotionEvent;

/**
 * 一个默认的实现。方便继承。
 */
public class EmptyGestureListener implements GestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // False for any tap, whatever the event holds.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean isReleaseOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean isReleaseOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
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
    public boolean notifyDown(MotionEvent e) {
        // Answers false like the other boolean hooks, so a down notification is never claimed
        // here.
        return false;
    }

    @Override
    public void notifyEnd(MotionEvent e) {

    }
}
