/*
 * Caps the width of one ellipsizing TextView so that a horizontal row fits its exact width. It
 * measures all children at their natural widths and sums them with margins. If the sum exceeds the
 * available width, it shrinks that child's max width by the overflow before the normal
 * LinearLayout measure.
 */
package com.norveza.bookshelf.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 支持让指定的 TextView 设置 ellipsize 属性之后，该控件的宽度不会超出指定范围。
 * 必须是 LinearLayout，且为横向布局。
 */
public class EllipsizeLayout extends LinearLayout {

    public EllipsizeLayout(Context context) {
        this(context, null);
    }

    public EllipsizeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only horizontal rows with an exact width are adjusted; any other case measures normally.
        if (getOrientation() == HORIZONTAL && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {

            TextView ellipsizeChild = null;
            boolean skip = false;
            int count = getChildCount();
            int childWidthSum = 0;
            for (int i = 0; i < count && !skip; ++i) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == View.GONE) {
                    continue;
                }
                if (child instanceof TextView && ((TextView) child).getEllipsize() != null) {
                    if (ellipsizeChild == null) {
                        ellipsizeChild = (TextView) child;
                        // The previous cap is cleared first, so the measure below gets the text's
                        // natural width.
                        ellipsizeChild.setMaxWidth(Integer.MAX_VALUE);
                    } else {
                        // A second ellipsizing TextView makes the split ambiguous, so no cap is
                        // applied.
                        skip = true;
                    }
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Weighted children take leftover space, so their measured width is not a fixed
                // amount and the adjustment is skipped.
                skip |= lp.weight > 0;
                // Each child is measured against the full spec with zero used width, so the sum is
                // of natural widths.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                childWidthSum += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            skip |= ellipsizeChild == null || childWidthSum == 0;
            // Available width excludes this layout's padding.
            int givenWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            if (!skip && childWidthSum > givenWidth) {
                int deltaWidth = childWidthSum - givenWidth;
                // Example: an available width of 300, a total of 360 and an ellipsizing child of
                // 200 give an overflow of 60, so the cap is 140. If the other children alone
                // overflow, the cap clamps to 0.
                deltaWidth = ellipsizeChild.getMeasuredWidth() - deltaWidth;
                if (deltaWidth < 0) {
                    deltaWidth = 0;
                }
                ellipsizeChild.setMaxWidth(deltaWidth);
            }
        }

        // Always runs, so the final layout honors any cap set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
