/*
 * A RelativeLayout that lets an optional TouchInterceptor watch touches during interception. While
 * the interceptor reports that it is intercepting, the layout neither intercepts nor consumes
 * events. Any exception thrown by the parent's touch handling is caught, and the event is then
 * treated as not handled.
 */
package com.norveza.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.norveza.android.ui.touch.TouchInterceptable;
import com.norveza.android.ui.touch.TouchInterceptor;

public class WebViewPullControlLayout extends RelativeLayout implements
        TouchInterceptable {
    private TouchInterceptor touchIntercept;

    public WebViewPullControlLayout(Context context) {
        this(context, null);
    }

    public WebViewPullControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewPullControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTouchInterceptImpl(TouchInterceptor touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (null != touchIntercept) {
            // handleTouch runs on every intercept pass before the state check, so the interceptor
            // follows the whole gesture even when it is not taking it over.
            touchIntercept.handleTouch(event);
            if (touchIntercept.isIntercepting()) {
                // Returning false leaves the event to the children and skips the parent's own
                // interception.
                return false;
            }
        }

        // 父类处理触摸时抛出的异常在这里吞掉
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
        }
        // This is reached only after the parent threw, and the event is then reported as not
        // intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // handleTouch is not called here, so the interceptor sees events only through
        // onInterceptTouchEvent.
        if (null != touchIntercept && touchIntercept.isIntercepting()) {
            return false;
        }

        // 父类处理触摸时抛出的异常在这里吞掉
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }
}
