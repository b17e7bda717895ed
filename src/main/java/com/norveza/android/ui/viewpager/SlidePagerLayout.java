/*
 * Wraps a ViewPager and a dot indicator, inflated from one layout, and passes page events to one
 * optional caller listener. init styles the indicator, and setPagerAdapter makes the indicator the
 * pager's listener. The indicator then forwards each event through the anonymous listener here to
 * pageChangeListener, which can be set before or after the adapter.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.ui.R;

/**
 * 带圆点指示器的滑动ViewPager布局
 */
public class SlidePagerLayout extends FrameLayout {
    private WrapContentHeightViewPager viewPager;
    private PointPageIndicator pageIndicator;
    private ViewPager.OnPageChangeListener pageChangeListener;


    public SlidePagerLayout(Context context) {
        super(context);
        init(context);
    }

    public SlidePagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidePagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.act_slide_pager_layout, this);
        viewPager = view.findViewById(R.id.slide_view_pager);
        pageIndicator = view.findViewById(R.id.slide_page_indicator);
        pageIndicator
                .setIndicatorDrawableResIds(R.drawable.indicator_unselected_shape,
                        R.drawable.indicator_selected_shape);
        pageIndicator.setSpacing(CommonUtils.dip2px(context, 5));
        // Each forward reads the field at event time, so a listener set later is still used, and
        // while the field is null events are dropped.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    public void setPagerAdapter(PageAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        // Binds at page 0 and makes the indicator the pager's listener, so page events reach
        // pageChangeListener only after this call.
        pageIndicator.setViewPager(viewPager);
    }

    public void notifyDataSetChanged() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            // The indicator reads the page count in onDraw, so a redraw is enough to show the new
            // count.
            pageIndicator.invalidate();
        }
    }

    public void setOnPageChangeListener(
            ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Once an adapter is set, this change also reaches the indicator through the pager's listener.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }
}
