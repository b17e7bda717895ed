/*
 * Callback that receives forwarded touch events, with a flag saying whether they belong to the
 * bottom view.
 */
package com.norveza.android.ui;

import android.view.MotionEvent;

/**
 * @Description : 触点事件分发接口
 */

public interface OnTouchEventListener {
    void dispatchTouch(MotionEvent event, boolean isBottomView);
}
