package com.norveza.browser.jsapi;

/**
 *  添加水平方向滑动，手势动作
 */
public interface IWebHorizontalScroll {
    /**
     * 发出web水平手势动作
     *
     * @param isGesture       是否真实发生
     */
    void notifyWebHorizontalGuestureAction(boolean isGesture);
}
