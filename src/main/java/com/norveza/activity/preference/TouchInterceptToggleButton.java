/*
 * A toggle button whose clicks can be vetoed: performClick first asks an optional
 * ClickInterceptor, and if it returns true the click is reported as handled without calling the
 * superclass. In that case the checked state does not flip and click listeners are not notified.
 */
package com.norveza.activity.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TouchInterceptToggleButton extends ToggleButton {
    public interface ClickInterceptor {
        public boolean intercept();
    }

    private ClickInterceptor clickInterceptor;

    public void setButtonClickListener(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public TouchInterceptToggleButton(Context context) {
        super(context);
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // With no interceptor set, or one that returns false, the normal toggle and click handling
        // runs.
        if (null != clickInterceptor) {
            if (clickInterceptor.intercept()) {
                return true;
            }
        }

        return super.performClick();
    }

}
