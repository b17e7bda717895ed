/*
 * Draws one drawable per page in a row, uses a separate drawable for the current page, and follows
 * a bound ViewPager. bindViewPager registers the indicator as the pager's page change listener.
 * Each selection redraws it at the pager's current item and is then passed to the optional
 * listener from setOnPageChangeListener, as scroll events are. The page count is read from the
 * pager, or from a CircularViewPager's own count, on every draw, so an adapter change shows after
 * an invalidate. Dot sizes come from setIndicatorSize, except that bitmap drawables use their
 * intrinsic size.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.CommonUtils;

/**
 * 圆点页面指示器
 *
 */
public class PointPageIndicator extends View implements PageIndicator {
    private ViewPager viewPager;

    private Drawable unselectedDrawable = null;
    private Drawable selectedDrawable = null;

    /**
     * These rects are reused for every dot: onDraw moves them with offsetTo and hands them to the
     * drawables, so their width and height are the dot sizes.
     */
    private Rect unselectedBounds;
    private Rect selectedBounds;

    /**
     * The gap in pixels between neighbouring dots.
     */
    private int spacing;

    private int mPosition;
    /**
     * onDraw overwrites this whenever a pager is bound, so setCount matters only when there is no
     * pager.
     */
    private int count;

    private int mGravity;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public PointPageIndicator(Context context) {
        super(context);

        unselectedBounds = new Rect();
        selectedBounds = new Rect();
        spacing = 0;
        mPosition = 0;
        count = 0;
        mGravity = Gravity.CENTER;
        init(context);
    }

    public PointPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        unselectedBounds = new Rect();
        selectedBounds = new Rect();
        spacing = 0;
        mPosition = 0;
        count = 0;
        mGravity = Gravity.CENTER;
        init(context);
    }

    public PointPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        unselectedBounds = new Rect();
        selectedBounds = new Rect();
        spacing = 0;
        mPosition = 0;
        count = 0;
        mGravity = Gravity.CENTER;
        init(context);
    }

    private void init(Context context) {
        // The size is set before the drawables, so the plain colour drawables keep the 5 dp size;
        // a bitmap drawable set later would replace it.
        setIndicatorSize(CommonUtils.dip2px(context, 5f));
        setSpacing(CommonUtils.dip2px(context, 10f));
        setIndicatorDrawables(new ColorDrawable(
                        Color.WHITE),
                new ColorDrawable(
                        Color.RED));
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public PointPageIndicator setCount(int count) {
        this.count = count;
        return this;
    }

    public PointPageIndicator setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public PointPageIndicator setCurrentIndex(int position) {
        mPosition = position;
        invalidate();
        return this;
    }

    /**
     * Calling this after setIndicatorDrawables overrides any intrinsic bitmap size set there.
     */
    public PointPageIndicator setIndicatorSize(int size) {
        unselectedBounds.set(0, 0, size, size);
        selectedBounds.set(0, 0, size, size);
        return this;
    }

    public PointPageIndicator setIndicatorDrawableResIds(int unseledetedResId,
                                                         int selectedResId) {
        Resources resources = getResources();
        Drawable unselectedDrawable = SkinResourceUtils.getDrawable(unseledetedResId);
        Drawable selectedDrawable = SkinResourceUtils.getDrawable(selectedResId);
        return setIndicatorDrawables(unselectedDrawable, selectedDrawable);
    }

    public PointPageIndicator setIndicatorDrawables(Drawable unselectedDrawable,
                                                    Drawable selectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
        this.selectedDrawable = selectedDrawable;

        // Only bitmaps bring their own size; shape and colour drawables keep the current bounds.
        if (unselectedDrawable instanceof BitmapDrawable) {
            unselectedBounds.set(0,
                    0,
                    unselectedDrawable.getIntrinsicWidth(),
                    unselectedDrawable.getIntrinsicHeight());
        }

        if (selectedDrawable instanceof BitmapDrawable) {
            selectedBounds.set(0, 0, selectedDrawable.getIntrinsicWidth(),
                    selectedDrawable.getIntrinsicHeight());
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bound non-circular pager is expected to have an adapter by the time this runs.
        if (viewPager != null) {
            if (viewPager instanceof CircularViewPager) {
                count = ((CircularViewPager) viewPager).getCount();
            } else {
                count = viewPager.getAdapter().getCount();
            }
        }
        if (count <= 0) {
            return;
        }

        int interval = this.spacing;
        int height = getHeight();
        int dw = getWidth() - getPaddingLeft() - getPaddingRight();
        int position = this.mPosition;

        final Rect unselectedBounds = this.unselectedBounds;
        final Rect selectedBounds = this.selectedBounds;
        final Drawable unselectedDrawable = this.unselectedDrawable;
        final Drawable selectedDrawable = this.selectedDrawable;

        int left;
        switch (mGravity) {
            case Gravity.CENTER: {
                // The row width counts count-1 unselected dots, one selected dot and count-1 gaps.
                // Example: 3 dots of 5 px with spacing 10 in a 100 px content width give 20 + 15 =
                // 35 and left = (100 - 35) / 2 = 32, so the dots start at 32, 47 and 62, before
                // the left padding is added.
                int spaceSum = (count - 1) * interval;
                int boundsSum = ((count - 1) * unselectedBounds.width())
                        + selectedBounds.width();
                int boundsTotalWidth = spaceSum + boundsSum;

                left = (dw - boundsTotalWidth) / 2;
                break;
            }
            // Only Gravity.END matches here; Gravity.RIGHT, LEFT and START take the default
            // branch.
            case Gravity.END: {
                int spaceSum = (count - 1) * interval;
                int boundsSum = ((count - 1) * unselectedBounds.width())
                        + selectedBounds.width();
                int boundsTotalWidth = spaceSum + boundsSum;
                // Aligns the row to the right of the content area; the value is negative if the
                // row is wider than the view.
                left = dw - boundsTotalWidth;
                break;
            }
            // Any other gravity starts at the left padding.
            default:
                left = 0;
                break;
        }
        left += getPaddingLeft();

        for (int i = 0; i < count; i++) {
            // At the selected position the row advances by the selected width, so the two
            // drawables may differ in size.
            if (i == position) {
                if (selectedDrawable != null) {
                    // Each dot is centred vertically, so a 5 px dot in a 20 px tall view gets top
                    // (20 - 5) / 2 = 7.
                    selectedBounds
                            .offsetTo(
                                    left,
                                    (height - selectedBounds.height()) / 2);
                    selectedDrawable.setBounds(selectedBounds);
                    selectedDrawable.draw(canvas);
                }
                left += selectedBounds.width() + interval;
                continue;
            }

            if (unselectedDrawable != null) {
                unselectedBounds
                        .offsetTo(
                                left,
                                (height - unselectedBounds.height()) / 2);
                unselectedDrawable.setBounds(unselectedBounds);
                unselectedDrawable.draw(canvas);
            }
            left += unselectedBounds.width() + interval;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the pager's current item rather than the callback argument, while the listener
        // still receives the argument.
        setCurrentIndex(viewPager.getCurrentItem());
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager view) {
        bindViewPager(view, 0);
    }

    public void bindViewPager(ViewPager view, int initialPosition) {
        viewPager = view;
        if (viewPager != null) {
            // The indicator becomes the pager's page change listener, so callers hear page events
            // through setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(this);
        }

        // Sets only the highlighted index; it does not move the pager.
        setCurrentItem(initialPosition);
        invalidate();
    }

    public void setCurrentItem(int item) {
        setCurrentIndex(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

}
