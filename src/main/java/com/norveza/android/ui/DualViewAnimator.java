/*
 * Holds two views and two offset values for subclasses that act as ValueAnimator update listeners.
 * The views stay null until setViews is called.
 */
package com.norveza.android.ui;

import android.animation.ValueAnimator;
import android.view.View;

public abstract class DualViewAnimator implements ValueAnimator.AnimatorUpdateListener{


    protected View firstView, secondView;
    protected int mAnimOffset;

    protected int mStartOffset;

    public void setViews(View f, View s){
        firstView = f;
        secondView = s;
    }

}
