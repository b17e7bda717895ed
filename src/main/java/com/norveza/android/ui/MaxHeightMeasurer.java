/*
 * Caps a height measure spec at a fixed maximum and passes the width spec through, for a view to
 * read back through the two getters after calling measure.
 */
package com.norveza.android.ui;

import android.view.View;

public class MaxHeightMeasurer {
    /**
     * Both fields hold packed measure specs, not pixel sizes, and stay null until measure runs
     * with a positive maximum, so the getters throw until then.
     */
    private Integer measuredHeight;
    private Integer measuredWidth;
    private final int mMaxHeight;

    public MaxHeightMeasurer(int maxHeight) {
        this.measuredWidth = null;
        this.measuredHeight = null;
        this.mMaxHeight = maxHeight;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.mMaxHeight > 0) {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // Two modes keep the incoming mode with the size cut to the maximum, e.g. 800 with a
            // max of 500 gives 500; mode 0 ignores the incoming size and uses the maximum with the
            // Integer.MIN_VALUE mode; any other mode leaves the height unchanged.
            switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
                case Integer.MIN_VALUE:
                    this.measuredHeight = View.MeasureSpec.makeMeasureSpec(Math.min(heightSize, this.mMaxHeight), Integer.MIN_VALUE);
                    break;
                case 0:
                    this.measuredHeight = View.MeasureSpec.makeMeasureSpec(Math.max(0, this.mMaxHeight), Integer.MIN_VALUE);
                    break;
                case 1073741824:
                    this.measuredHeight = View.MeasureSpec.makeMeasureSpec(Math.min(heightSize, this.mMaxHeight), 1073741824);
                    break;
            }
            this.measuredWidth = widthMeasureSpec;
        }
    }

    public int getMeasuredWidth() {
        if (this.measuredWidth != null) {
            return this.measuredWidth.intValue();
        }
        throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    }

    public int getMeasuredHeight() {
        if (this.measuredHeight != null) {
            return this.measuredHeight.intValue();
        }
        throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
    }
}
