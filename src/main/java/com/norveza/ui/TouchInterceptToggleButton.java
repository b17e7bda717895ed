/*
 * A ToggleButton whose clicks can be vetoed by an optional interceptor that is consulted before
 * normal click handling.
 */
package com.norveza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * 支持点击拦截的ToggleButton
 * 可以在点击事件真正执行前进行拦截判断
 */
public class TouchInterceptToggleButton extends ToggleButton {

    private ClickInterceptor clickInterceptor;

    /**
     * 点击拦截监听
     */
    public void setButtonClickListener(ClickInterceptor interceptor){
        // Passing null removes the interceptor and lets every click through.
        clickInterceptor = interceptor;
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // 先检查是否需要拦截点击
        if (clickInterceptor != null && clickInterceptor.intercept()) {
            // 如果拦截器返回true，则拦截点击事件
            return true;
        }
        // The superclass call is what toggles the checked state and runs click listeners, so an
        // intercepted click leaves the button unchanged.
        return super.performClick();
    }

    /**
     * 点击拦截器
     */
    public interface ClickInterceptor {
        /**
         * 是否拦截点击
         * @return true 拦截点击，false 不拦截
         */
        boolean intercept();
    }
}
