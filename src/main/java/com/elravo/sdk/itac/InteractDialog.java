package com.elravo.sdk.itac;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 互动广告页上展示抽到的广告的弹框
 */
public class InteractDialog extends Dialog {

    private final FrameLayout mContainer;

    public InteractDialog(Context context) {
        super(context);
        mContainer = new FrameLayout(context);
        setContentView(mContainer);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 广告视图放进弹框；没有视图时弹框为空
     */
    public void setAdView(View adView) {
        mContainer.removeAllViews();
        if (adView == null) {
            return;
        }
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        mContainer.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
