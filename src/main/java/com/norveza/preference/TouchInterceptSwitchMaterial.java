/*
 * A SwitchMaterial whose clicks can be vetoed: when a ClickInterceptor is set and its
 * shouldInterceptClick returns true, performClick returns true without calling the superclass, so
 * the switch does not toggle; otherwise the click proceeds as usual.
 */
package com.norveza.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class TouchInterceptSwitchMaterial extends SwitchMaterial {
    private ClickInterceptor clickInterceptor;

    /**
     * Passing null removes the interceptor, restoring normal clicks.
     */
    public void setButtonClickListener(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public TouchInterceptSwitchMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptSwitchMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        ClickInterceptor interceptor = this.clickInterceptor;
        return (interceptor != null && interceptor.shouldInterceptClick()) || super.performClick();
    }

    public interface ClickInterceptor {
        boolean shouldInterceptClick();
    }
}
