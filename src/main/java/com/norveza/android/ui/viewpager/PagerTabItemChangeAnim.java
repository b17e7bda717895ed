package com.norveza.android.ui.viewpager;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.ui.DualViewAnimator;
import com.norveza.controller.ui.R;

/**
 * 选中Tab变化时，旧Tab的文字从选中字号缩到普通字号，新Tab的文字从普通字号放大到选中字号。
 * 不给字号时不做动画。
 */
public class PagerTabItemChangeAnim extends DualViewAnimator {

    private final int mNormalSize;
    private final int mSelectedSize;

    public PagerTabItemChangeAnim() {
        this(0, 0);
    }

    public PagerTabItemChangeAnim(int normalSize, int selectedSize) {
        mNormalSize = normalSize;
        mSelectedSize = selectedSize;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mNormalSize <= 0 || mSelectedSize <= 0) {
            return;
        }
        float fraction = animation.getAnimatedFraction();
        setTextSize(firstView, mSelectedSize + (mNormalSize - mSelectedSize) * fraction);
        setTextSize(secondView, mNormalSize + (mSelectedSize - mNormalSize) * fraction);
    }

    private static void setTextSize(View tabView, float size) {
        View text = tabView != null ? tabView.findViewById(R.id.pager_tabbar_text) : null;
        if (text instanceof TextView) {
            ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
