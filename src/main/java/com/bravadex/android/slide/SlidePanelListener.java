/*
 * Callbacks for slide panel events: slide progress as a screen fraction, a completed slide back,
 * and finger release. SlideBackActivity implements all three as empty methods.
 */
package com.bravadex.android.slide;

import android.view.View;

public interface SlidePanelListener {

    /**
     * 当左滑页面滑动事件调用该方法，可以用来解决一些动画效果
     *
     * @param slideOffset 滑动所占据屏幕百分比
     */
    public void onPanelSlide(View panel, float slideOffset);

    /**
     * 当侧滑返回后后需要调用该方法处理一些后开操作
     */
    public void onSlideBack();

    /**
     * 当手指滑动侧滑按钮释放时，用来获取UI相应目前处于侧滑状态还是将要打开的时候做判断
     */
    public void continueSettling(View releasedChild, boolean isCapturedViewLeft);
}
