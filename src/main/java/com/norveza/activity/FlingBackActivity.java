package com.norveza.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可以监听快速滑动退出界面的Activity。
 */
public abstract class FlingBackActivity extends ActionBarActivity implements GestureDetector.OnGestureListener {
    /** Touch事件手势识别控件 */
    private GestureDetector gestureDetector;
    private boolean flingEnabled = true;
    private int mTouchSlop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate. Until then the detector is null and
        // dispatchTouchEvent skips detection.
        gestureDetector = new GestureDetector(this, this);
        // The touch slop is scaled for screen density.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (flingEnabled && gestureDetector != null) {
            // The detector only observes. Its result is ignored, and every event still goes to
            // super.
            gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

}
