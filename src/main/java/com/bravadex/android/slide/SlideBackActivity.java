/*
 * Activity base that hands slide-back behaviour to a lazily built SlideBackDelegate while the
 * static mSlideEnabled flag is on, and otherwise acts as a plain Activity. The delegate is told of
 * creation after super.onCreate, wraps whatever view is set, may swallow finish(), and is told of
 * destruction after super.onDestroy. The SlidePanelListener callbacks are empty hooks for
 * subclasses to override.
 */
package com.bravadex.android.slide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class SlideBackActivity extends Activity implements SlidePanelListener {

    public static boolean DEBUG = false;

    private SlideBackDelegate mSlideBackActivityDelegate;

    /**
     * Static, so the choice applies to every instance of this class and its subclasses at once.
     */
    private static boolean mSlideEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mSlideEnabled) {
            super.onCreate(savedInstanceState);
            getSlideBackActivityDelegate().onActivityCreated(this, savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
        }

    }

    private SlideBackDelegate getSlideBackActivityDelegate() {
        if (mSlideBackActivityDelegate == null) {
            mSlideBackActivityDelegate = new SlideBackDelegate(this);
        }
        return mSlideBackActivityDelegate;
    }

    @Override
    public void setContentView(View v) {
        if (mSlideEnabled) {
            super.setContentView(getSlideBackActivityDelegate().wrapContentView(v));
        } else {
            super.setContentView(v);
        }
    }

    @Override
    public void finish() {
        if (mSlideEnabled) {
            // When the delegate intercepts, the activity stays open and super.finish() is not
            // reached.
            if (getSlideBackActivityDelegate().isFinishIntercepted()) {
                return;
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mSlideEnabled) {
            super.onDestroy();
            getSlideBackActivityDelegate().onActivityDestroyed(this);
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void continueSettling(View releasedChild, boolean isCapturedViewLeft) {

    }

    @Override
    public void onSlideBack() {
    }

}
