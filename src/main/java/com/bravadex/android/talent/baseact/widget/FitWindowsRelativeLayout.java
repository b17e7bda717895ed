/*
 * RelativeLayout that passes the insets from the older fitSystemWindows call to one
 * OnFitSystemWindowsListener, which the KitKat tint adapter installs.
 */
package com.bravadex.android.talent.baseact.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FitWindowsRelativeLayout extends RelativeLayout implements FitWindowsViewGroup {

    private OnFitSystemWindowsListener mListener;

    public FitWindowsRelativeLayout(Context context) {
        super(context);
    }

    public FitWindowsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWindowsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener) {
        mListener = listener;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The listener runs before the superclass, so changes it makes to the Rect decide what
        // padding the default handling applies; with no listener the insets pass through
        // unchanged.
        if (mListener != null) {
            mListener.onFitSystemWindows(insets);
        }
        return super.fitSystemWindows(insets);
    }

}
